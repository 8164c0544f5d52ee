/*
 * Rebuilds a sectioned list of hunt groups, with one section per group that shows the group as a
 * header and its agents as rows. The adapter keeps the presenter and context only to hand them to
 * each new section. Both update methods drop every existing section, add new ones in list order
 * and then trigger a full redraw. The first section is flagged so that its header divider is
 * hidden.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.content.Context;

import com.talrimex.mbedriftsnett.domain.HuntGroup;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;

class HuntGroupAdapter extends SectionedRecyclerViewAdapter
{
	private final OperatorHandlingContract.Presenter presenter;
	private final Context context;

	HuntGroupAdapter(OperatorHandlingContract.Presenter presenter, Context context)
	{
		super();
		this.presenter = presenter;
		this.context = context;
	}

	void updateHuntGroups(List<HuntGroup> huntGroups)
	{
		removeAllSections();
		for (int i = 0; i < huntGroups.size(); i++)
		{
			// Passing i == 0 marks only the first group, so only that header leaves out its
			// divider.
			HuntGroupSection huntGroupSection = new HuntGroupSection(presenter, context, huntGroups.get(i), huntGroups.get(i).agents, i == 0);
			addSection(huntGroupSection);
		}
		notifyDataSetChanged();
	}

	void showResult(List<HuntGroup> filterParameters, String query)
	{
		removeAllSections();
		for (int i = 0; i < filterParameters.size(); i++)
		{
			HuntGroupSection huntGroupSection = new HuntGroupSection(presenter, context, filterParameters.get(i), filterParameters.get(i).agents, query, i == 0);
			addSection(huntGroupSection);
		}
		notifyDataSetChanged();
	}
}
