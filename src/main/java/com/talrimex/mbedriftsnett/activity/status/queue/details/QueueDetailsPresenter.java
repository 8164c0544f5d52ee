/*
 * Drives a queue details screen for one hunt group: it reads the group, or only its number, from
 * the launching Intent, asks QueueDetailsModel for live status, and pushes the queued-call count,
 * the active-agent fraction and the name and number to the view. Results come back through the
 * success and error callbacks, which the model can reach because the constructor passes this
 * presenter to it. A self-status fetch chains into a hunt-group status request, and an update
 * callback keeps the returned list so onCreateResultIntent can hand it back to the caller.
 * getHuntGroupFromBundle must run before configureViewsFromBundleData, getHuntGroupStatus or
 * getSelfStatus, because those read the fields it sets.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tortevio.aquarius.utils.ListUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;

import java.io.Serializable;
import java.util.List;

class QueueDetailsPresenter implements QueueDetailsContract.Presenter {

    private final QueueDetailsContract.View view;
    private final QueueDetailsModel queueDetailsModel;
    private final ErrorHandler errorHandler;
    private final Context context;
    /**
     * Set only when the Intent carries HUNT_GROUP_EXTRA; configureViewsFromBundleData and
     * getHuntGroupStatus read its name and number.
     */
    private HuntGroup huntGroup;
    /**
     * Taken from the extra's number or, when there is no extra, from the last path segment of the
     * Intent's data URI; getSelfStatus sends it to the model.
     */
    private String huntGroupNumber;
    /**
     * Filled only as a side effect of a successful lookup in getHuntGroupFieldsFromConfiguration.
     */
    private String huntGroupName;
    /**
     * Kept from onUpdateHuntGroupStatusSuccess so onCreateResultIntent can return it to the
     * caller.
     */
    private List<HuntGroup> huntGroups;

    QueueDetailsPresenter(QueueDetailsContract.View view, Context context) {
        this.view = view;
        this.context = context;
        // The model receives this presenter so it can report results through the callback methods
        // below.
        queueDetailsModel = new QueueDetailsModel(SelfStatusServiceFactory.createSelfStatusService(context), this);
        errorHandler = new ErrorHandler(context);
    }

    @Override
    public void getHuntGroupFromBundle(Intent intent) {
        // A null Intent, or one with neither the extra nor a usable data URI, leaves every field
        // unchanged.
        if (intent != null) {
            if (intent.hasExtra("HUNT_GROUP_EXTRA")) {
                huntGroup = (HuntGroup) intent.getSerializableExtra("HUNT_GROUP_EXTRA");
                huntGroupNumber = huntGroup.number;
            } else {
                // Without the extra, only the number is known. For example, a data URI whose path
                // ends in segment 1234 sets huntGroupNumber to "1234" and leaves huntGroup unset.
                Uri data = intent.getData();
                if (data != null && data.getLastPathSegment() != null) {
                    huntGroupNumber = data.getLastPathSegment();
                }
            }
        }
    }

    @Override
    public void configureViewsFromBundleData() {
        view.setHuntGroupName(huntGroup.name);
        view.setHuntGroupNumber(huntGroup.number);
    }

    @Override
    public void getHuntGroupStatus() {
        // The progress indicator is shown before the request starts; the success or error callback
        // decides when it goes away.
        view.updateProgress(View.VISIBLE);
        queueDetailsModel.requestHuntGroupStatus(huntGroup.number, true, false);
    }

    @Override
    public void onFetchHuntGroupStatusSuccess(List<HuntGroup> huntGroups, boolean dontShowProgress, boolean updateHuntgroupField) {
        // A dontShowProgress of true hides the indicator once data arrives; false leaves it
        // showing.
        view.updateProgress(dontShowProgress ? View.GONE : View.VISIBLE);
        // Only the first group in the result is displayed. A null or empty list shows the error
        // view instead and leaves the current values in place.
        if (ListUtils.notNullOrEmpty(huntGroups)) {
            updateViews(updateHuntgroupField, huntGroups.get(0));
        } else {
            view.setErrorViewVisibility(true);
        }
    }

    private void updateViews(boolean updateHuntgroupField, HuntGroup huntGroup) {
        view.setCallsInQueue(String.valueOf(huntGroup.queuedCalls));
        view.setOperatorCount(huntGroup.getActiveAgentsFraction(context));

        // Name and number are replaced only when the caller asks for it; the count and the
        // operator fraction are always refreshed.
        if (updateHuntgroupField) {
            view.setHuntGroupName(getHuntGroupFieldsFromConfiguration(huntGroup));
            view.setHuntGroupNumber(huntGroup.number);
        }
    }

    /**
     * Finds the stored configuration entry with the same number to get its display name, and also
     * keeps that name in huntGroupName. It returns an empty string when there is no configuration,
     * no group list or no match.
     */
    private String getHuntGroupFieldsFromConfiguration(HuntGroup huntGroup) {
        Configuration configuration = ConfigurationPersistor.getConfiguration(context);
        if (configuration != null && configuration.huntGroups != null) {
            for (HuntGroup hg : configuration.huntGroups) {
                if (hg.number.equals(huntGroup.number)) {
                    this.huntGroupName = hg.name;
                    return hg.getName();
                }
            }
        }
        return "";
    }

    @Override
    public void onFetchHuntGroupStatusError(Exception e) {
        view.updateProgress(View.GONE);
        errorHandler.handleError((RequestExecutorException) e);
    }

    @Override
    public void getSelfStatus() {
        view.updateProgress(View.VISIBLE);
        queueDetailsModel.requestSelfStatus(huntGroupNumber);
    }

    @Override
    public void onFetchSelfStatusSuccess(String number, SelfStatus selfStatus) {
        // The own hunt groups are kept for onCreateResultIntent; then the group's status is asked
        // for, passing true as the last argument where getHuntGroupStatus passes false.
        this.huntGroups = selfStatus.getHuntGroups();
        queueDetailsModel.requestHuntGroupStatus(number, true, true);
    }

    @Override
    public void onFetchSelfStatusError(Exception e) {
        view.updateProgress(View.GONE);
        errorHandler.handleError((RequestExecutorException) e);
    }

    @Override
    public void onUpdateHuntGroupStatusSuccess(List<HuntGroup> huntGroups, String huntGroupNumber) {
        // Stores the updated list for onCreateResultIntent, then fetches status again for the
        // given number so the screen shows the new state.
        this.huntGroups = huntGroups;
        queueDetailsModel.requestHuntGroupStatus(huntGroupNumber, true, false);
    }

    @Override
    public void onUpdateHuntGroupStatusError(Exception e) {
        view.updateProgress(View.GONE);
        errorHandler.handleError((RequestExecutorException) e);
    }

    @Override
    public void onCreateResultIntent() {
        // With no stored list this method does nothing, so the view is not finished through this
        // path.
        if (ListUtils.notNullOrEmpty(huntGroups)) {
            Intent resultIntent = new Intent();
            // The list is cast to Serializable so it can travel as an Intent extra, and the caller
            // reads it under HUNT_GROUPS_EXTRA.
            resultIntent.putExtra("HUNT_GROUPS_EXTRA", (Serializable) huntGroups);
            this.view.finishWithResult(resultIntent);
        }
    }

    @Override
    public HuntGroup getHuntGroup() {
        return huntGroup;
    }

    @Override
    public String getHuntGroupNumber() {
        return huntGroupNumber;
    }

    @Override
    public String getHuntGroupName() {
        return huntGroupName;
    }

    @Override
    public void disposeDisposable() {
        // Forwards to the model's disposeDisposables; call it when the view is torn down.
        queueDetailsModel.disposeDisposables();
    }
}
