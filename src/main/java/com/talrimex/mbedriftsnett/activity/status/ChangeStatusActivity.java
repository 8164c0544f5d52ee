/*
 * Lets the user edit their own availability status (absence reason, end time, call forwarding,
 * hunt-group queues, alternative number and one-number number) and hands the result back to the
 * calling activity. onCreate builds the SelfStatusService and one manager per section. It then
 * takes the status from the intent extra or loads it from the service. Applying a status refreshes
 * every manager and rebuilds a StatusFieldVisibilityMediator that shows or hides rows.
 * currentSelfStatus is the state that service callbacks update and finishWithResultOk copies from.
 * Sending or leaving returns a SelfStatus in EXTRA_STATUS_PARCEL and a boolean in
 * EXTRA_STATUS_PARCEL_CHANGED saying whether anything was changed.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.DefaultActivity;
import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceEndTimeManager;
import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceReasonManager;
import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceReasonsDataSource;
import com.talrimex.mbedriftsnett.activity.status.forwarding.CallForwardingModesDataSource;
import com.talrimex.mbedriftsnett.activity.status.forwarding.ForwardingModesManager;
import com.talrimex.mbedriftsnett.activity.status.onenumbernumbers.OneNumberNumbersDataSource;
import com.talrimex.mbedriftsnett.activity.status.onenumbernumbers.OneNumberNumbersManager;
import com.talrimex.mbedriftsnett.activity.status.queue.HuntGroupsManager;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.service.status.GetSelfStatusServiceCallback;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;
import com.talrimex.mbedriftsnett.service.status.SetAlternativeNumberServiceCallBack;
import com.talrimex.mbedriftsnett.service.status.SetQueueStateServiceCallback;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.view.common.TwoColumnRow;

import java.util.Date;
import java.util.List;

/**
 * Serves as its own callback for the section managers (StatusChangeCallback) and for the
 * queue-state and alternative-number service calls, so all their results land on this activity.
 */
public class ChangeStatusActivity extends DefaultActivity implements StatusChangeCallback, SetQueueStateServiceCallback,
        SetAlternativeNumberServiceCallBack {

    /**
     * The same key carries the status in and back out; it is read with getSerializableExtra, so
     * the value travels as a serialized SelfStatus.
     */
    public static final String EXTRA_STATUS_PARCEL = "EXTRA_STATUS_PARCEL";
    /**
     * Boolean extra holding the value of statusChanged at the moment the activity finishes.
     */
    public static final String EXTRA_STATUS_PARCEL_CHANGED = "EXTRA_STATUS_PARCEL_CHANGED";

    /**
     * Rebuilt each time a status is applied in onSelfStatusUpdated and null before that, so
     * onAbsenceReasonChanged needs a status to have been applied first.
     */
    private StatusFieldVisibilityMediator visibilityMediator;

    private ForwardingModesManager forwardingModesManager;

    private AbsenceEndTimeManager absenceEndTimeManager;
    private AbsenceReasonManager absenceReasonManager;
    private HuntGroupsManager huntGroupsManager;
    private AlternativeNumberManager alternativeNumberManager;
    private OneNumberNumbersManager oneNumberNumberManager;
    /**
     * Null until the intent extra or the load result arrives; the queue callback replaces its hunt
     * groups, and finishWithResultOk copies unedited fields from it.
     */
    private SelfStatus currentSelfStatus;
    private SelfStatusService selfStatusService;
    /**
     * Only the latest dialog is tracked; showProgress dismisses it before creating a new one.
     */
    private ProgressDialog progressDialog;


    /**
     * Set by a valid send, a queue update, an alternative-number success or a reload after a
     * one-number change; nothing here resets it, so once true it stays true until the activity
     * finishes.
     */
    private boolean statusChanged = false;


    @Override
    public String getTitleBarTitle() {
        return getString(R.string.change_status_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_status);
        // The service must exist before configureLayout hands it to AlternativeNumberManager, and
        // every manager must exist before setCurrentSelfStatus applies a status to them.
        createSelfStatusService();
        configureLayout();
        setCurrentSelfStatus(getIntent());
        // Fills the one-number spinner only if a status is already set, as when it came in the
        // intent; otherwise the load callback calls the same method.
        setOneNumberNumberOptionsFromCurrentStatus();
    }

    private void configureLayout() {
        setBackButtonAction();
        setSendButtonAction();

        initAbsence();
        initHuntGroups();
        initOneNumberNumbers();
        initForwarding();

        configureAlternativeNumber();
    }

    private void initAbsence() {
        Spinner absenceReasonSpinner = (Spinner) findViewById(R.id.status_spinner);
        AbsenceReasonsDataSource absenceReasonsDataSource = new AbsenceReasonsDataSource(this, getConfiguration());
        absenceReasonManager = new AbsenceReasonManager(this, this, absenceReasonSpinner,
                absenceReasonsDataSource);

        Spinner endTimeSpinner = (Spinner) findViewById(R.id.status_end_time_spinner);
        TextView endDateView = (TextView) findViewById(R.id.status_end_date);
        absenceEndTimeManager = new AbsenceEndTimeManager(this, endTimeSpinner, endDateView);
    }

    private void initHuntGroups() {
        LinearLayout huntGroupLayout = (LinearLayout) findViewById(R.id.status_huntgroup_layout);
        LinearLayout huntGroups = (LinearLayout) findViewById(R.id.status_huntgroups);
        huntGroupsManager = new HuntGroupsManager(this, this, huntGroupLayout, huntGroups);
    }

    private void initOneNumberNumbers() {
        Spinner oneNumberNumberSpinner = (Spinner) findViewById(R.id.status_one_number_number_spinner);
        oneNumberNumberManager = new OneNumberNumbersManager(this, this, oneNumberNumberSpinner);

        // Visibility is applied here before any options exist and again once
        // setOneNumberNumberOptionsFromCurrentStatus has built the data source.
        oneNumberNumberManager.setVisibility(findViewById(R.id.status_one_number_number_row));
        oneNumberNumberManager.setOneNumberNumberListener();
    }

    private void initForwarding() {
        Spinner forwardingModeSpinner = (Spinner) findViewById(R.id.status_forwarding_mode_spinner);
        CallForwardingModesDataSource forwardModesDataSource = new CallForwardingModesDataSource(this,
                getConfiguration());
        forwardingModesManager = new ForwardingModesManager(this, forwardingModeSpinner, forwardModesDataSource);
    }

    private void setBackButtonAction() {
        setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the status held by the service rather than the edited form fields, so
                // edits that were not sent are dropped; the flag still reports earlier changes.
                finishWithResultOk(selfStatusService.getCurrentSelfStatus());
            }
        });
    }

    private void setOneNumberNumberOptionsFromCurrentStatus() {
        if (currentSelfStatus != null) {
            OneNumberNumbersDataSource dataSource = new OneNumberNumbersDataSource(currentSelfStatus.getOneNumberNumbers());
            oneNumberNumberManager.setOneNumberNumberOptions(dataSource);
            oneNumberNumberManager.setVisibility(findViewById(R.id.status_one_number_number_row));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (currentSelfStatus != null) {
            // Re-applies the forwarding mode from the status each time the screen comes back, so
            // the spinner matches the status.
            forwardingModesManager.updateForwardingModeSpinner(currentSelfStatus.getUnavailableForwarding());
        }

        // Without a data source there are no options to restore a selection into.
        if (oneNumberNumberManager.hasDataSource()) {
            oneNumberNumberManager.setOneNumberNumberFromPreviousSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed closes the activity, so the caller receives
        // the status.
        finishWithResultOk(selfStatusService.getCurrentSelfStatus());
        super.onBackPressed();
    }

    private void setCurrentSelfStatus(Intent data) {
        // A null intent or a missing extra falls back to loading with changedOneNumberNumber
        // false, whose success path closes the activity.
        if (data != null && data.hasExtra(EXTRA_STATUS_PARCEL)) {
            SelfStatus selfStatus = (SelfStatus) data.getSerializableExtra(EXTRA_STATUS_PARCEL);
            setSelfStatus(selfStatus);
        } else {
            onSelfStatusLoadRequested(false);
        }
    }

    private void configureAlternativeNumber() {
        AlternativeNumberManager.Views views = new AlternativeNumberManager.Views();
        views.checkBox = (CheckBox) findViewById(R.id.status_alternative_number_checkbox);
        views.numberView = findViewById(R.id.status_alternative_number_section);
        views.row = (TwoColumnRow) findViewById(R.id.status_alternative_number_row);
        alternativeNumberManager = new AlternativeNumberManager(this, views, selfStatusService, this);
    }

    private void createSelfStatusService() {
        selfStatusService = SelfStatusServiceFactory.createSelfStatusService(this);
    }

    private void setSelfStatus(SelfStatus selfStatus) {
        this.currentSelfStatus = selfStatus;
        // The service gets the same object, so later getCurrentSelfStatus calls (back navigation)
        // return it.
        selfStatusService.updateSelfStatus(currentSelfStatus);
        onSelfStatusUpdated(currentSelfStatus);
    }

    private void onSelfStatusUpdated(final SelfStatus status) {
        // Created before the managers are updated, so any onAbsenceReasonChanged they trigger
        // finds a mediator.
        createVisibilityMediator(status);
        absenceReasonManager.updateAbsenceReasonSpinner(status);
        absenceEndTimeManager.onSelfStatusUpdated(status);
        alternativeNumberManager.onSelfStatusUpdated(status);

        forwardingModesManager.updateForwardingModeSpinner(status.getUnavailableForwarding());

        huntGroupsManager.updateHuntGroups(status.getHuntGroups());
    }

    @Override
    public void onAbsenceReasonChanged(final AbsenceReason absenceReason) {
        // The mediator clears the end-time checkbox for the new reason, and the end-time manager
        // receives the same reason.
        visibilityMediator.setAbsenceReason(absenceReason);
        absenceEndTimeManager.onAbsenceReasonChanged(absenceReason);
    }

    private Configuration getConfiguration() {
        return AndroidSettings.getInstance(this).getConfiguration();
    }

    private void createVisibilityMediator(final SelfStatus status) {
        visibilityMediator = new StatusFieldVisibilityMediator(this);
        // The end-time toggle starts checked exactly when the status already has an absentUntil
        // date.
        visibilityMediator.setInitialState(status.getAbsenceReason(), status.getAbsentUntil() != null);
    }

    private void setSendButtonAction() {
        Button button = (Button) findViewById(R.id.status_send_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String forwardingNumber = getForwardingNumberFromField();
                // Validation comes before any change: an invalid forwarding number only shows a
                // toast, sends nothing and leaves statusChanged untouched.
                if (forwardingModesManager.validateForwarding(forwardingNumber)) {
                    statusChanged = true;
                    if (absenceReasonManager.hasAbsence()) {
                        sendAbsence();
                        // Runs after sendAbsence has called finish(), which only schedules the
                        // close, so forwarding is still persisted; it is persisted only for
                        // absences.
                        forwardingModesManager.persistForwarding();
                    } else {
                        // No absence means ONLINE with reason, end time and forwarding all null.
                        sendNoAbsence();
                    }
                } else {
                    Toast.makeText(ChangeStatusActivity.this,
                            getString(R.string.settings_forwarding_number_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateProgressWithMessage(int messageId) {
        showProgress(getString(messageId));
    }

    private void showProgress(String text) {
        // Dismissing any earlier dialog first keeps repeated requests from stacking dialogs.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so only hideProgress, called from a result callback, can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onQueueUpdateRequested(final String number, final QueueState newState, final int progressMessageId) {
        showUpdateProgressWithMessage(progressMessageId);
        // The service reports back to onSuccess(List) or onFailure on this activity.
        selfStatusService.setQueueState(number, newState, this);
    }

    @Override
    public void onSelfStatusLoadRequested(final boolean changedOneNumberNumber) {
        showUpdateProgressWithMessage(R.string.change_status_updating);
        selfStatusService.getSelfStatus(new GetSelfStatusServiceCallback() {
            @Override
            public void onSelfStatusSuccess(SelfStatus selfStatus) {
                currentSelfStatus = selfStatus;
                // The result carries no intent data, so the false path returns RESULT_OK without
                // EXTRA_STATUS_PARCEL.
                setResult(Activity.RESULT_OK);

                if (changedOneNumberNumber) {
                    statusChanged = true;
                    huntGroupsManager.updateHuntGroups(currentSelfStatus.getHuntGroups());
                    // Options are built only when none exist, so an existing spinner list is kept.
                    if (!oneNumberNumberManager.hasDataSource()) {
                        setOneNumberNumberOptionsFromCurrentStatus();
                    }
                    hideProgress();
                } else {
                    setOneNumberNumberOptionsFromCurrentStatus();
                    hideProgress();
                    finish();
                }
            }

            @Override
            public void onGetSelfStatusFailure() {
                if (changedOneNumberNumber) {
                    // A failed reload after a one-number change clears the stored active
                    // one-number number; either way the activity closes.
                    AndroidSettings.getInstance(ChangeStatusActivity.this).setActiveOneNumberNumber(null);
                }
                hideProgress();
                finish();
            }
        }, true);
    }

    private void sendNoAbsence() {
        SelfStatus status = new SelfStatus();
        status.setAbsenceFields(null, null, null, AvailabilityStatus.ONLINE);
        // A fresh SelfStatus carries only the absence fields; finishWithResultOk fills in the
        // rest.
        finishWithResultOk(status);
    }

    private void sendAbsence() {
        SelfStatus status = new SelfStatus();
        ForwardingElement forwardingElement = getSelectedForwardingElement();
        // The end time is null unless the end-date row is visible, and the forwarding element
        // comes from the spinner and number field.
        status.setAbsenceFields(getSelectedAbsenceReason(), getAbsentUntil(), forwardingElement,
                AvailabilityStatus.UNAVAILABLE);
        finishWithResultOk(status);
    }

    private ForwardingElement getSelectedForwardingElement() {
        String forwardingNumber = getForwardingNumberFromField();
        return forwardingModesManager.getSelectedForwarding(forwardingNumber);
    }

    private String getForwardingNumberFromField() {
        return getEditText(R.id.status_forwarding_number).getText().toString();
    }

    private AbsenceReason getSelectedAbsenceReason() {
        return absenceReasonManager.getSelectedAbsenceReason();
    }

    private void finishWithResultOk(SelfStatus status) {
        // Copies the fields this screen does not set into the outgoing status; with no current
        // status they are left as the given status has them.
        if (currentSelfStatus != null) {
            status.setHuntGroups(currentSelfStatus.getHuntGroups());
            status.setAlternativeDisplayNumber(currentSelfStatus.getAlternativeDisplayNumber());
            status.setAltANumbers(currentSelfStatus.getAltANumbers());
            status.setOneNumberNumbers(currentSelfStatus.getOneNumberNumbers());
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_STATUS_PARCEL, status);
        intent.putExtra(EXTRA_STATUS_PARCEL_CHANGED, statusChanged);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private Date getAbsentUntil() {
        // An end time counts only while the end-date row is VISIBLE, which the mediator ties to
        // the checkbox; with the row GONE the result is null even if a time was picked.
        return isAbsenceEndTimeValid() ? absenceEndTimeManager.getAbsenceEndTime().getTime() : null;
    }

    private boolean isAbsenceEndTimeValid() {
        return isVisible(findViewById(R.id.status_end_date_row));
    }

    private boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSuccess(List<HuntGroup> updatedQueues) {
        // Keeps currentSelfStatus in step, so finishWithResultOk returns the updated queues.
        currentSelfStatus.setHuntGroups(updatedQueues);
        huntGroupsManager.onQueueUpdatedSuccessfully(updatedQueues);
        statusChanged = true;
        hideProgress();
    }

    @Override
    public void onSuccess() {
        // Only marks the status as changed.
        statusChanged = true;
    }

    @Override
    public void onFailure() {
        // Closes the progress dialog; statusChanged keeps its previous value.
        hideProgress();
    }
}
