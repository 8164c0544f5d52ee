/*
 * Drives the on-work switch that logs the user on to or off every hunt-group queue at once. The
 * caller passes in the switch and its row, then feeds each new SelfStatus through
 * onSelfStatusUpdated. That status decides the starting state in getOnWorkSwitchState and is the
 * one sent on batch log-off. User toggles ask the presenter to log queues on or off and record a
 * usage event, while updateCheckBox sets the switch from code without raising a request.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.queue.SelfStatusStore;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

class OnWorkManager {
    private final Context context;
    private final Views views;
    private final ChangeQueueStateContract.Presenter presenter;
    /**
     * Null until onSelfStatusUpdated is first called; getOnWorkSwitchState reads it, so it must be
     * set before the switch state is asked for.
     */
    private SelfStatus selfStatus;

    static class Views {
        SwitchCompat workSwitch;
        View container;
    }

    OnWorkManager(Context ctx, ChangeQueueStateContract.Presenter presenter, Views views) {
        this.context = ctx;
        this.presenter = presenter;
        this.views = views;
        configureViews();
    }

    private void configureViews() {
        // Tapping anywhere in the row flips the switch, which fires the checked-change listener
        // whenever that listener is attached.
        views.container.setOnClickListener(view -> views.workSwitch.setChecked(!views.workSwitch.isChecked()));
    }

    void updateCheckBox(boolean loggedIn) {
        // The listener is detached while the value is set so a programmatic change sends no log-on
        // or log-off request and no usage event.
        disableOnCheckedChangedListener();
        views.workSwitch.setChecked(loggedIn);
        enableOnCheckedChangedListener();
    }

    private void disableOnCheckedChangedListener() {
        views.workSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * The very first call, tracked by a persisted flag, ignores the saved switch state and decides
     * only from the alternative display number and queue logins; later calls also return true when
     * the saved state is true. The presenter always gets enabled views with the
     * white_transparent_100 colour or disabled views with white_transparent_70, matching the
     * returned value.
     */
    boolean getOnWorkSwitchState() {
        if (!SelfStatusStore.getInstance(context).getQueueSwitchInitialized()) {
            // The flag is set before deciding, so every later call takes the saved-state branch
            // below.
            SelfStatusStore.getInstance(context).setQueueSwitchStateInitiated(true);
            if (!displayNumberEnabled() && !isLoggedIntoAnyQueues()) {
                presenter.onEnableViews(false, new ColorDrawable(ContextCompat.getColor(context, R.color.white_transparent_70)));
                return false;
            } else {
                presenter.onEnableViews(true, new ColorDrawable(ContextCompat.getColor(context, R.color.white_transparent_100)));
                return true;
            }
        } else if (SelfStatusStore.getInstance(context).loadQueueSwitchState() || displayNumberEnabled()
                || isLoggedIntoAnyQueues()) {
            presenter.onEnableViews(true, new ColorDrawable(ContextCompat.getColor(context, R.color.white_transparent_100)));
            return true;
        } else {
            presenter.onEnableViews(false, new ColorDrawable(ContextCompat.getColor(context, R.color.white_transparent_70)));
            return false;
        }
    }

    private boolean isLoggedIntoAnyQueues() {
        if (selfStatus != null && selfStatus.getHuntGroups() != null) {
            for (HuntGroup group : selfStatus.getHuntGroups()) {
                // One logged-in hunt group is enough; a null status or a null group list counts as
                // not logged in.
                if (group.state == QueueState.LOGGED_IN) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean displayNumberEnabled() {
        return selfStatus.getAlternativeDisplayNumber() != null && !TextUtils
                .isEmpty(selfStatus.getAlternativeDisplayNumber().number);
    }

    private void enableOnCheckedChangedListener() {
        views.workSwitch.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            // Unchecking logs off the queues in the in-memory status; checking instead logs on the
            // queues of the status saved under "SELF_STATUS_ON_WORK_FILE".
            if (!b) {
                presenter.onBatchLogOffQueuesRequested(selfStatus);
            } else {
                SelfStatus status = SelfStatusStore
                        .retrieveSelfStatus(context, "SELF_STATUS_ON_WORK_FILE");
                if (status != null) {
                    presenter.onBatchLogOnQueuesRequested(status);
                } else {
                    updateCheckBox(true);
                    presenter.onEnableViews(true, new ColorDrawable(ContextCompat.getColor(context, R.color.white_transparent_100)));
                }
            }
            // Tracking runs for both directions, including when log-on took the fallback branch
            // above.
            trackUsage(b);
        });
    }

    private void trackUsage(boolean loggedIn) {
        if (loggedIn) {
            UsageTracking.actionWorkSwitchLogin();
        } else {
            UsageTracking.actionWorkSwitchLogout();
        }
    }

    void saveOnWorkSwitchState(boolean loggedIn) {
        // Persists the value that getOnWorkSwitchState reads once the first-run flag has been set.
        SelfStatusStore.getInstance(context).saveQueueSwitchState(loggedIn);
    }

    void onSelfStatusUpdated(SelfStatus selfStatus) {
        this.selfStatus = selfStatus;
    }
}
