/*
 * Drives the change-queue-status screen by wiring four sub-managers (on-work switch, hunt groups,
 * one-number numbers and alternative number) to views in the activity. It keeps one current
 * SelfStatus, which every model callback updates and then pushes back into those managers.
 * Requests go out through QueueModel and SelfStatusModel, which report back through the success
 * and error callbacks here; each request shows the progress dialog and each callback hides it.
 * Server-side changes set statusChanged, which is handed to the caller when the screen closes.
 * init must run first because the managers only exist after it, and onDestroy disposes the models'
 * pending work.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.StartupActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.status.onenumbernumbers.OneNumberNumbersDataSource;
import com.talrimex.mbedriftsnett.activity.status.onenumbernumbers.OneNumberNumbersManager;
import com.talrimex.mbedriftsnett.activity.status.queue.HuntGroupsManager;
import com.talrimex.mbedriftsnett.activity.status.queue.QueueModel;
import com.talrimex.mbedriftsnett.activity.status.queue.SelfStatusModel;
import com.talrimex.mbedriftsnett.activity.status.queue.details.QueueDetailsActivity;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.fragment.CallLogFragment;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import java.util.ArrayList;
import java.util.List;

public class ChangeQueueStatePresenter implements ChangeQueueStateContract.Presenter {
    private final ChangeQueueStatusActivity activity;
    private final ChangeQueueStateContract.View view;
    private final SelfStatusModel selfStatusModel;
    private final QueueModel queueModel;
    private final SelfStatusService selfStatusService;
    private HuntGroupsManager huntGroupsManager;
    private OnWorkManager onWorkManager;
    private OneNumberNumbersManager oneNumberNumberManager;
    /**
     * The shared status snapshot. It is null until a status comes from the launch intent or from a
     * load. Callbacks such as onQueueStateChangeSuccess and onBatchLogOffQueuesSuccess dereference
     * it directly, so they are only reached after one of those has set it.
     */
    private SelfStatus currentSelfStatus;
    /**
     * Set whenever hunt groups or the alternative number change. It is returned as
     * EXTRA_QUEUE_STATUS_PARCEL_CHANGED when the screen closes and is never reset back to false.
     */
    private boolean statusChanged;

    private AlternativeNumberManager alternativeNumberManager;

    ChangeQueueStatePresenter(final ChangeQueueStatusActivity activity, ChangeQueueStateContract.View view) {
        this.activity = activity;
        this.view = view;
        // One service instance is shared by both models and, later, the alternative number
        // manager.
        this.selfStatusService = SelfStatusServiceFactory.createSelfStatusService(activity);
        this.queueModel = new QueueModel(activity, this, selfStatusService);
        this.selfStatusModel = new SelfStatusModel(this, selfStatusService);
    }

    @Override
    public void init(final Intent intent, LinearLayout huntGroupsLayout) {
        // The managers are built before any status is applied because every later step calls into
        // them. When the status has to be loaded, currentSelfStatus is still null at the last
        // step, so that step does nothing and the load callback fills the options instead.
        configureLayouts(huntGroupsLayout);
        getConfigurationFromSettings();
        configureCurrentSelfStatus(intent);
        setOneNumberNumberOptionsFromCurrentStatus();
    }

    private void configureCurrentSelfStatus(final Intent intent) {
        // A status passed by the launching screen is applied at once without a network call.
        // Otherwise a load is requested with shouldClearActiveONNumber true, so a failed load also
        // clears the stored active one-number number.
        if (intent != null && intent.hasExtra(ChangeQueueStatusActivity.EXTRA_QUEUE_STATUS_PARCEL)) {
            setSelfStatus((SelfStatus) intent.getSerializableExtra(ChangeQueueStatusActivity.EXTRA_QUEUE_STATUS_PARCEL));
        } else {
            onSelfStatusLoadRequested(false, true);
        }
    }

    private void configureLayouts(LinearLayout huntGroupsLayout) {
        initOnWorkManager(activity);
        initHuntGroups(activity, huntGroupsLayout);
        initOneNumberNumbers(activity);
        initAlternativeNumber(activity);
    }

    private void initOnWorkManager(final ChangeQueueStatusActivity activity) {
        final OnWorkManager.Views views = new OnWorkManager.Views();
        views.container = ButterKnife.findById(activity, R.id.queue_status_work_container);
        views.workSwitch = ButterKnife.findById(activity, R.id.queue_status_at_work_switch);
        onWorkManager = new OnWorkManager(activity, this, views);
    }

    private void initHuntGroups(final ChangeQueueStatusActivity activity, LinearLayout huntGroupsLayout) {
        final LinearLayout statusHuntGroupLayout = ButterKnife.findById(activity, R.id.status_huntgroup_layout);
        huntGroupsManager = new HuntGroupsManager(this, activity, statusHuntGroupLayout, huntGroupsLayout);
    }

    private void initOneNumberNumbers(final ChangeQueueStatusActivity activity) {
        final Spinner oneNumberNumberSpinner = ButterKnife.findById(activity, R.id.status_one_number_number_spinner);
        oneNumberNumberManager = new OneNumberNumbersManager(this, activity, oneNumberNumberSpinner);
        // Visibility is set here and again whenever new options arrive, because it depends on the
        // options the manager holds.
        oneNumberNumberManager.setVisibility(ButterKnife.findById(activity, R.id.status_one_number_number_row));
        oneNumberNumberManager.setOneNumberNumberListener();
    }

    private void initAlternativeNumber(final ChangeQueueStatusActivity activity) {
        final AlternativeNumberManager.Views views = new AlternativeNumberManager.Views();
        views.switchCompat = ButterKnife.findById(activity, R.id.status_alternative_number_checkbox);
        views.numberView = ButterKnife.findById(activity, R.id.status_alternative_number_section);
        views.row = ButterKnife.findById(activity, R.id.alt_display_number_sub);

        alternativeNumberManager = new AlternativeNumberManager(activity, views, selfStatusService, this);
    }

    private Configuration getConfigurationFromSettings() {
        final Configuration configuration = AndroidSettings.getInstance(activity).getConfiguration();

        return configuration;
    }

    @Override
    public void onSelfStatusSuccess(SelfStatus selfStatus, boolean huntGroupsChanged, boolean altNumberChanged) {
        currentSelfStatus = selfStatus;
        // The result is marked OK before branching, so both the close path and the stay-open path
        // report success.
        activity.setResult(Activity.RESULT_OK);

        // Update status for whole activity
        if (huntGroupsChanged || altNumberChanged) {
            statusChanged = true;
            huntGroupsManager.updateHuntGroups(currentSelfStatus.getHuntGroups());

            // No data from previous selection on one numbers? Then use the fetched status
            if (!oneNumberNumberManager.hasDataSource()) {
                setOneNumberNumberOptionsFromCurrentStatus();
            }
            // setSelfStatus also stores the status in the service and redraws the hunt groups a
            // second time.
            setSelfStatus(currentSelfStatus);

            view.hideProgress();
            return;
        }
        setOneNumberNumberOptionsFromCurrentStatus();

        view.hideProgress();
        activity.finish();
    }

    /**
     * Builds a fresh data source from the status each time, replacing the spinner options, and
     * then recomputes the row's visibility for the new list.
     */
    private void setOneNumberNumberOptionsFromCurrentStatus() {
        if (currentSelfStatus != null) {
            final OneNumberNumbersDataSource currentOneNumberNumberDataSource = new OneNumberNumbersDataSource(currentSelfStatus.getOneNumberNumbers());
            oneNumberNumberManager.setOneNumberNumberOptions(currentOneNumberNumberDataSource);

            oneNumberNumberManager.setVisibility(ButterKnife.findById(activity, R.id.status_one_number_number_row));
        }
    }

    /**
     * The single path that both writes a status to the service and refreshes every manager from
     * it.
     */
    private void setSelfStatus(final SelfStatus selfStatus) {
        currentSelfStatus = selfStatus;
        selfStatusService.updateSelfStatus(currentSelfStatus);
        onSelfStatusUpdated(currentSelfStatus);
    }

    private void onSelfStatusUpdated(SelfStatus currentSelfStatus) {
        onWorkManager.onSelfStatusUpdated(currentSelfStatus);
        huntGroupsManager.updateHuntGroups(currentSelfStatus.getHuntGroups());
        // The switch is fed its own state after onWorkManager has seen the new status, so the
        // checkbox shows whatever the manager derived from it.
        onWorkManager.updateCheckBox(getSwitchStateFromManager());
        alternativeNumberManager.onSelfStatusUpdated(currentSelfStatus);
    }

    private boolean getSwitchStateFromManager() {
        return onWorkManager.getOnWorkSwitchState();
    }

    @Override
    public void onSelfStatusError(Exception exception, final boolean shouldClearActiveONNumber) {
        view.hideProgress();
        if (shouldClearActiveONNumber) {
            AndroidSettings.getInstance(activity).setActiveOneNumberNumber(null);
        }
        activity.startActivity(new Intent(activity, StartupActivity.class));
        activity.finish();
    }

    @Override
    public void onQueueStateChangeSuccess(List<HuntGroup> huntGroups) {
        view.hideProgress();
        // The server's list replaces the stored hunt groups wholesale.
        currentSelfStatus.setHuntGroups(huntGroups);
        huntGroupsManager.onQueueUpdatedSuccessfully(huntGroups);
        statusChanged = true;
    }

    @Override
    public void onQueueStateChangeError(Exception exception) {
        view.hideProgress();
        // The exception is cast to RequestExecutorException, so the model must only report that
        // type here.
        new ErrorHandler(activity).handleError((RequestExecutorException) exception);
    }

    @Override
    public void onBatchLogOffQueuesSuccess(SelfStatus newSelfStatus) {
        view.hideProgress();
        alternativeNumberManager.updateDisplayNumber(false);
        currentSelfStatus.setHuntGroups(newSelfStatus.getHuntGroups());
        currentSelfStatus.deactivateAllQueues();
        huntGroupsManager.onQueueUpdatedSuccessfully(currentSelfStatus.getHuntGroups());

        onEnableViews(false, new ColorDrawable(ContextCompat.getColor(activity, R.color.white_transparent_70)));
        onWorkManager.saveOnWorkSwitchState(false);
    }

    @Override
    public void onBatchLogOffQueuesError(Exception exception) {
        view.hideProgress();
        onEnableViews(true, new ColorDrawable(ContextCompat.getColor(activity, R.color.white_transparent_100)));
        onWorkManager.updateCheckBox(true);
        onWorkManager.saveOnWorkSwitchState(true);
        new ErrorHandler(activity).handleError((RequestExecutorException) exception);
    }

    @Override
    public void onBatchLogOnQueuesSuccess(List<HuntGroup> huntGroups, SelfStatus status) {
        view.hideProgress();

        if (huntGroups == null) {
            currentSelfStatus.setHuntGroups(new ArrayList<HuntGroup>());
        }
        huntGroupsManager.onQueueUpdatedSuccessfully(huntGroups);

        // The display number is enabled only when the returned status has a non-empty alternative
        // display number.
        alternativeNumberManager.updateDisplayNumber(displayNumberEnabled(status));
        onEnableViews(true, new ColorDrawable(ContextCompat.getColor(activity, R.color.white_transparent_100)));
        onWorkManager.saveOnWorkSwitchState(true);
        statusChanged = true;
    }

    private boolean displayNumberEnabled(SelfStatus status) {
        // A missing number object gives false, and so does a number of "", since TextUtils.isEmpty
        // is true for it.
        return status.getAlternativeDisplayNumber() != null && !TextUtils.isEmpty(status.getAlternativeDisplayNumber().number);
    }

    @Override
    public void onBatchLogOnQueuesError(Exception exception) {
        view.hideProgress();
        onEnableViews(false, new ColorDrawable(ContextCompat.getColor(activity, R.color.white_transparent_70)));
        onWorkManager.updateCheckBox(false);
        onWorkManager.saveOnWorkSwitchState(false);
        if (exception instanceof RequestExecutorException) {
            new ErrorHandler(activity).handleError((RequestExecutorException) exception);
        }
    }

    @Override
    public void onQueueUpdateRequested(String queueId, QueueState newState, int updateMessageId) {
        showUpdateProgressWithMessage(updateMessageId);
        final QueueStateChange change = new QueueStateChange(queueId, newState);
        queueModel.requestQueueStateChange(change.number, change.newState);
        // Usage is recorded when the request is made, not in the success callback.
        trackUsage(newState);
    }

    private void showUpdateProgressWithMessage(int updateMessageId) {
        view.showProgress(activity.getString(updateMessageId));
    }

    private void trackUsage(QueueState newState) {
        // Only LOGGED_IN and LOGGED_OUT are tracked; any other state records nothing.
        if (newState == QueueState.LOGGED_IN) {
            UsageTracking.actionQueueLogin();
        } else if (newState == QueueState.LOGGED_OUT) {
            UsageTracking.actionQueueLogout();
        }
    }

    @Override
    public void onBatchLogOffQueuesRequested(SelfStatus currentSelfStatus) {
        showUpdateProgressWithMessage(R.string.updating_queue_status);
        queueModel.requestBatchLogOffQueues(currentSelfStatus);
    }

    @Override
    public void onBatchLogOnQueuesRequested(SelfStatus currentSelfStatus) {
        // With null hunt groups no progress or request happens, but the alternative display number
        // is still copied below.
        if (currentSelfStatus.getHuntGroups() != null) {
            showUpdateProgressWithMessage(R.string.updating_queue_status);
            queueModel.requestBatchLogOnQueues(currentSelfStatus);
        }
        updateAlternativeDisplayNumber(currentSelfStatus);
    }

    private void updateAlternativeDisplayNumber(SelfStatus selfStatus) {
        // Copies only the alternative display number into currentSelfStatus, which must already be
        // set.
        currentSelfStatus.setAlternativeDisplayNumber(selfStatus.getAlternativeDisplayNumber());
        alternativeNumberManager.onSelfStatusUpdated(currentSelfStatus);
    }

    @Override
    public void onSelfStatusLoadRequested(boolean silentUpdate, boolean shouldClearActiveONNumber) {
        showUpdateProgressWithMessage(R.string.change_status_updating);
        selfStatusModel.requestSelfStatus(silentUpdate, shouldClearActiveONNumber);
    }

    @Override
    public void onEnableViews(boolean enabled, ColorDrawable invalidationOverlay) {
        // One overlay covers both interceptor frames. Everything under them is toggled, but in the
        // hunt-group list only views with id huntgroup_checkbox change.
        view.setInvalidationOverlay(invalidationOverlay);
        enable(view.getAlternativeNumberInterceptor(), enabled);
        enable(view.getQueueStatusInterceptor(), enabled);
        enableHuntGroupSwitches(view.getHuntGroupsLayout(), enabled);
    }

    /**
     * Depth first: each ViewGroup is toggled itself, then its children recursively, and leaf views
     * are set directly.
     */
    private static void enable(final ViewGroup view, final boolean enabled) {
        view.setEnabled(enabled);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                enable((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Unlike enable, nested containers are never toggled themselves; only the matching leaf
     * switches are.
     */
    private void enableHuntGroupSwitches(ViewGroup layout, final boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableHuntGroupSwitches((ViewGroup) child, enabled);
            } else if (child.getId() == R.id.huntgroup_checkbox) {
                child.setEnabled(enabled);
            }
        }
    }

    @Override
    public void onSeeQueueStatusClicked(HuntGroup huntGroup) {
        // The request code is the one handleActivityResult checks for.
        activity.startActivityForResult(QueueDetailsActivity.createLaunchIntent(activity, huntGroup), QueueDetailsActivity.QUEUE_DETAILS_REQUEST_CODE);
    }

    @Override
    public void AltNumberChanged() {
        // Called when the alternative number changes, so the change is reported when the screen
        // closes.
        statusChanged = true;
    }

    @Override
    public void onResume() {
        // Before the first status arrives there is no data source, so there is no selection to
        // restore.
        if (oneNumberNumberManager.hasDataSource()) {
            oneNumberNumberManager.setOneNumberNumberFromPreviousSelection();
        }
    }

    @Override
    public void onPause() {
        // Stops any running alternative-number task while the screen is paused.
        alternativeNumberManager.cancelAlternativeNumberTask();
    }

    @Override
    public void onDestroy() {
        selfStatusModel.disposeSelfStatusDisposable();
        queueModel.disposeDisposable();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Accepts only RESULT_OK, the queue details request code and a HUNT_GROUPS_EXTRA extra. The returned
        // list then replaces the stored groups and marks the status as changed.
        if (resultCode == Activity.RESULT_OK && requestCode == QueueDetailsActivity.QUEUE_DETAILS_REQUEST_CODE && intent.hasExtra("HUNT_GROUPS_EXTRA")) {
            List<HuntGroup> huntGroups = (List<HuntGroup>) intent.getSerializableExtra("HUNT_GROUPS_EXTRA");
            currentSelfStatus.setHuntGroups(huntGroups);
            huntGroupsManager.onQueueUpdatedSuccessfully(huntGroups);
            statusChanged = true;
        }
    }

    @Override
    public void createResultIntentAndFinish() {
        // When this is the only activity in its task, there is no caller to take a result, so it
        // opens MainActivity with forceStatusRefresh set. Otherwise it returns the status and the
        // changed flag to the caller.
        if (isLastInStack()) {
            CallLogFragment.forceStatusRefresh = true;

            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } else {
            if (currentSelfStatus != null) {
                currentSelfStatus.setHuntGroups(currentSelfStatus.getHuntGroups());
                currentSelfStatus.setAlternativeDisplayNumber(currentSelfStatus.getAlternativeDisplayNumber());
                currentSelfStatus.setAltANumbers(currentSelfStatus.getAltANumbers());
                currentSelfStatus.setOneNumberNumbers(currentSelfStatus.getOneNumberNumbers());
                currentSelfStatus.setUserProfile(currentSelfStatus.getUserProfile());
                if (currentSelfStatus.getUserProfile() != null) {
                    // Clears the profile picture URL on the shared status object itself, not on a
                    // separate copy, before it goes into the result.
                    currentSelfStatus.getUserProfile().profilePictureUrl = null;
                }
            }
            Intent result = new Intent();
            // If no status was ever set, the extra carries null.
            result.putExtra(ChangeQueueStatusActivity.EXTRA_QUEUE_STATUS_PARCEL, currentSelfStatus);
            result.putExtra(ChangeQueueStatusActivity.EXTRA_QUEUE_STATUS_PARCEL_CHANGED, statusChanged);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    private boolean isLastInStack() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first returned task is read. For example, a task holding MainActivity plus this
        // screen has numActivities 2, so the result is false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
        int numActivities = list.get(0).numActivities;
        return numActivities == 1;
    }
}
