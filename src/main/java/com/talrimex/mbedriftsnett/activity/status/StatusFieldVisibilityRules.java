/*
 * Decides which status form fields to show from the chosen absence reason plus two user toggles.
 * The setters only store state and each query combines it, so a reason with unlimited duration
 * shows the end-time toggle, and the end time then appears once that toggle is on.
 */
package com.talrimex.mbedriftsnett.activity.status;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;

class StatusFieldVisibilityRules {

	private boolean endTimeVisibleToggle;
	private AbsenceReason absenceReason;
	private boolean userDefinedCallForwardingNumber;

	public void setAbsenceReason(AbsenceReason absenceReason) {
		this.absenceReason = absenceReason;
	}

	public void setEndTimeVisibleToggleState(boolean isEnabled) {
		endTimeVisibleToggle = isEnabled;
	}

	public boolean isEndTimeToggleVisible() {
		return hasAbsenceWithUnlimitedDuration();
	}

	public boolean isEndTimeVisible() {
		// A bounded reason always shows the end time; the toggle alone also shows it, even with no
		// absence.
		return hasAbsenceWithBoundedDuration() || endTimeVisibleToggle;
	}

	public boolean isCallForwardingVisible() {
		return hasAbsence();
	}

	public boolean isCallForwardingNumberVisible() {
		return hasAbsence() && userDefinedCallForwardingNumber;
	}

	private boolean hasAbsenceWithUnlimitedDuration() {
		return hasAbsence() && absenceReason.unlimitedDuration;
	}

	private boolean hasAbsenceWithBoundedDuration() {
		return hasAbsence() && !absenceReason.unlimitedDuration;
	}

	// An id of -1 means no absence
	private boolean hasAbsence() {
		return absenceReason != null && absenceReason.id != -1;
	}

	public void setUserProvidedForwardingModeSelected(boolean isChecked) {
		userDefinedCallForwardingNumber = isChecked;
	}
}
