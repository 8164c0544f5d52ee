/*
 * Decides which absence-related rows of the change-status layout are shown: end-time toggle, end
 * date and time, forwarding mode and forwarding number. Each decision comes from
 * StatusFieldVisibilityRules. The absence reason, the end-time checkbox state and whether the
 * forwarding spinner holds a PROVIDE_NUMBER element are fed into it, and its answers are applied
 * to the views. The constructor looks up views and attaches listeners to the checkbox and
 * forwarding spinner, so the activity's layout must already be set.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;

/**
 * A checkbox and a spinner each hold a single listener, so every new instance replaces the
 * listeners of the one before it.
 */
public class StatusFieldVisibilityMediator {
    private StatusFieldVisibilityRules fieldVisibilityRules = new StatusFieldVisibilityRules();
    private CheckBox endTimeCheckBox;
    private View endTimeToggle;
    private View endDate;
    private View endTime;
    private View callForwarding;
    private View callForwardingNumber;
    private View sendButton;
    private Activity activity;

    public StatusFieldVisibilityMediator(Activity activity) {
        this.activity = activity;
        bindRows();
        bindEndTimeCheckBox();
        bindCallForwardingModeSpinner();
    }

    public void setInitialState(AbsenceReason absenceReason, boolean hasEndTime) {
        fieldVisibilityRules.setAbsenceReason(absenceReason);
        endTimeCheckBox.setChecked(hasEndTime);
        // setChecked calls the listener only when the state actually changes, so the rules are set
        // directly as well to cover an unchanged checkbox.
        fieldVisibilityRules.setEndTimeVisibleToggleState(hasEndTime);

        updateVisibility();
    }

    public void setAbsenceReason(AbsenceReason absenceReason) {
        fieldVisibilityRules.setAbsenceReason(absenceReason);
        // Unchecking calls the listener only if the box was checked, which then turns the end-time
        // toggle off in the rules.
        endTimeCheckBox.setChecked(false);
        updateVisibility();
    }

    private void bindRows() {
        endTimeToggle = activity.findViewById(R.id.status_end_time_toggle_row);
        endDate = activity.findViewById(R.id.status_end_date_row);
        endTime = activity.findViewById(R.id.status_end_time_row);
        callForwarding = activity.findViewById(R.id.status_forwarding_mode_row);
        callForwardingNumber = activity.findViewById(R.id.status_forwarding_number_row);
        sendButton = activity.findViewById(R.id.status_send_button);
    }

    private void bindEndTimeCheckBox() {
        endTimeCheckBox = (CheckBox) activity.findViewById(R.id.status_end_time_toggle_checkbox);
        endTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                fieldVisibilityRules.setEndTimeVisibleToggleState(isChecked);
                // Only the toggle changed, so only the end date and time rows need refreshing.
                updateEndTimeVisibility();
            }
        });
    }

    private void bindCallForwardingModeSpinner() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.status_forwarding_mode_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                ForwardingElement forwardingElement = (ForwardingElement) parent.getItemAtPosition(position);
                // Picking a PROVIDE_NUMBER element sets the flag true, and the full update below
                // can then show the forwarding number row; any other mode sets it false.
                fieldVisibilityRules.setUserProvidedForwardingModeSelected(forwardingElement.mode == ForwardingMode.PROVIDE_NUMBER);
                updateVisibility();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                //do nothing
            }
        });
    }

    private void updateVisibility() {
        setVisibility(endTimeToggle, fieldVisibilityRules.isEndTimeToggleVisible());
        setVisibility(callForwarding, fieldVisibilityRules.isCallForwardingVisible());
        setVisibility(callForwardingNumber, fieldVisibilityRules.isCallForwardingNumberVisible());
        updateEndTimeVisibility();
        showSendButton();
    }

    private void updateEndTimeVisibility() {
        setVisibility(endDate, fieldVisibilityRules.isEndTimeVisible());
        setVisibility(endTime, fieldVisibilityRules.isEndTimeVisible());
    }

    private void setVisibility(View view, boolean visibility) {
        // GONE rather than INVISIBLE, so hidden rows take no space; ChangeStatusActivity reads
        // this visibility to decide whether to send an end time.
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void showSendButton() {
        // The send button is made visible on every update, whatever the rules say.
        sendButton.setVisibility(View.VISIBLE);
    }
}
