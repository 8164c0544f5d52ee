/*
 * Serializable holder for the user's own state: availability with absence details, hunt-group
 * queue membership, alternative presentation numbers, OneNumber numbers and profile. The
 * availability fields are written together only through setAbsenceFields, so they always change as
 * one set. The queue helpers read and change the states of the HuntGroup objects in the held list
 * in place.
 */
package com.talrimex.mbedriftsnett.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The user's own status.
 */
public class SelfStatus implements Serializable {
	/**
	 * Starts as an immutable empty list, so the queue helpers work before setHuntGroups is called.
	 * They iterate the list without a null check, so setHuntGroups needs a non-null list.
	 */
	private List<HuntGroup> huntGroups = Collections.emptyList();

	public void setAvailable() {
		// Going available also clears the absence reason, end date and forwarding, so no stale
		// absence data remains.
		setAbsenceFields(null, null, null, AvailabilityStatus.ONLINE);
	}
	
	public void setUnavailable(AbsenceReason absenceReason, Date absentUntil, ForwardingElement unavailableForwarding) {
		setAbsenceFields(absenceReason, absentUntil, unavailableForwarding, AvailabilityStatus.UNAVAILABLE);
	}

	/**
	 * All four fields are assigned in one call, so a status never pairs with the absence details
	 * left over from an earlier call.
	 */
	public void setAbsenceFields(AbsenceReason absenceReason, Date absentUntil, ForwardingElement unavailableForwarding, AvailabilityStatus status) {
		this.absenceReason = absenceReason;
		this.absentUntil = absentUntil;
		this.unavailableForwarding = unavailableForwarding;
		availabilityStatus = status;
	}

	private AvailabilityStatus availabilityStatus;

	public AvailabilityStatus getAvailabilityStatus() {
		return availabilityStatus;
	}

	private ForwardingElement unavailableForwarding;

	public ForwardingElement getUnavailableForwarding() {
		return unavailableForwarding;
	}

	private AbsenceReason absenceReason;
	
	public AbsenceReason getAbsenceReason() {
		return absenceReason;
	}
	private Date absentUntil;

	public Date getAbsentUntil() {
		return absentUntil;
	}

	public List<HuntGroup> getActiveQueues() {
		// The result is a new list that shares the same HuntGroup objects. For example, states
		// [LOGGED_IN, LOGGED_OUT, LOGGED_IN] give a list of two.
		List<HuntGroup> activeHuntGroups = new ArrayList<>();
		for (HuntGroup hunt : huntGroups) {
			if (hunt.state == QueueState.LOGGED_IN) {
				activeHuntGroups.add(hunt);
			}
		}
		return activeHuntGroups;
	}

	public void deactivateAllQueues() {
		for (HuntGroup hunt : huntGroups) {
			// The states change on the shared HuntGroup objects, so lists already returned by
			// getHuntGroups or getActiveQueues see LOGGED_OUT too. The number of groups stays the
			// same.
			if (hunt.state == QueueState.LOGGED_IN) {
				hunt.state = QueueState.LOGGED_OUT;
			}
		}
	}

	public boolean hasQueue() {
		// True whenever any group exists, even if every one is logged out.
		return !huntGroups.isEmpty();
	}

	public List<HuntGroup> getHuntGroups() {
		// Returns the held list itself, so changes a caller makes to it affect this object.
		return huntGroups;
	}

	public void setHuntGroups(List<HuntGroup> huntGroups) {
		this.huntGroups = huntGroups;
	}

	// Alternative presentation number related attributes
	private AlternativeNumber alternativeDisplayNumber;
	private List<String> altANumbers;
	private List<String> oneNumberNumbers;
	private UserProfile userProfile;

	public AlternativeNumber getAlternativeDisplayNumber() {
		return alternativeDisplayNumber;
	}

	public void setAlternativeDisplayNumber(AlternativeNumber alternativeDisplayNumber) {
		this.alternativeDisplayNumber = alternativeDisplayNumber;
	}

	public List<String> getAltANumbers() {
		return altANumbers;
	}

	public void setAltANumbers(List<String> altANumbers) {
		this.altANumbers = altANumbers;
	}

	public boolean hasAlternativeNumbers() {
		// Null and empty lists both count as having no alternative numbers; hasOneNumberNumbers
		// below applies the same rule.
		return altANumbers != null && !altANumbers.isEmpty();
	}

	public List<String> getOneNumberNumbers() {
		return oneNumberNumbers;
	}

	public void setOneNumberNumbers(List<String> oneNumberNumbers) {
		this.oneNumberNumbers = oneNumberNumbers;
	}

	public boolean hasOneNumberNumbers() {
		return oneNumberNumbers != null && !oneNumberNumbers.isEmpty();
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
}
