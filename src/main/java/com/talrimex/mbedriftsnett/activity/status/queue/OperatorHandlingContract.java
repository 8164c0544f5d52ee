/*
 * Defines the view and presenter interfaces for handling operators in hunt group queues. The
 * presenter fetches hunt groups and presences, reporting back through the success and error
 * methods. Agent queue changes flow from onUpdateAgentRequested to onUpdateAgentSuccess or
 * onUpdateAgentError. The agent and group numbers identify the target in those calls. The
 * presenter also serves as the search listener.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.support.v7.widget.RecyclerView;

import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.fragment.search.SearchListener;

import java.util.List;
import java.util.Map;

public interface OperatorHandlingContract
{
	interface View
	{
		/**
		 * Shows progress for a queue change on the hunt group with the given number, using a
		 * string resource id for the message.
		 */
		void updateProgress(String huntGroupNumber, int queueProgressMessageId);
	}

	interface Presenter extends SearchListener
	{

		void onDestroy();

		void fetchHuntGroups();

		void onFetchHuntGroupsSuccess(List<HuntGroup> huntGroups);

		void onFetchPresenceSuccess(Map<String, ContactPresence> presences);

		void onError(Exception e);

		void configureViews(SearchHeaderView headerView, RecyclerView result);

		void onUpdateAgentSuccess(String huntGroupNumber, String agentNumber, QueueState queueState);

		/**
		 * This takes the same identifiers and requested state as the success callback, so the
		 * caller can tell which switch failed.
		 */
		void onUpdateAgentError(Exception e, String huntGroupNumber, String agentNumber, QueueState queueState);

		/**
		 * HuntGroupSection calls this after the user confirms, and the agent's queueState already
		 * holds the requested value at that point.
		 */
		void onUpdateAgentRequested(HuntGroup huntGroup, Agent agent);
	}


}
