/*
 * Callbacks from the status screen to its handler: status and absence changes, queue views,
 * self-status reloads, view enabling and queue log-on or log-off.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.graphics.drawable.ColorDrawable;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

public interface StatusChangeCallback {
	void onStatusChanged();

	void onSeeQueueStatusClicked(HuntGroup huntGroup);

	void onAbsenceReasonChanged(AbsenceReason item);

	void onSelfStatusLoadRequested(boolean showDefault, boolean defaultShownDuringFetching);

	void onEnableViews(boolean enabled, ColorDrawable colorDrawable);

	void onQueueUpdateRequested(String phoneNumber, QueueState newState, int requestIdentifier);

	/**
	 * OnWorkManager calls this pair from its switch, passing a saved status for log-on and the
	 * in-memory one for log-off.
	 */
	void onBatchLogOnQueuesRequested(SelfStatus selfStatus);

	void onBatchLogOffQueuesRequested(SelfStatus selfStatus);
}
