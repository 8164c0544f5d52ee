/*
 * Holds the list of absence reasons shown in the reason spinner. Its first entry is a built-in
 * "available" entry with id -1, followed by the reasons from the Configuration in their given
 * order. The list is filled once in the constructor, and getAbsenceReasons returns the list itself
 * rather than a copy.
 */
package com.talrimex.mbedriftsnett.activity.status.absence;

import android.content.Context;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AbsenceReasonsDataSource {
	
	private Configuration configuration;
	private Context context;
	private List<AbsenceReason> absenceReasons = new ArrayList<AbsenceReason>();
	
	public AbsenceReasonsDataSource(Context context, Configuration configuration) {
		this.context = context;
		this.configuration = configuration;
		
		loadAbsenceReasons();
	}
	
	public List<AbsenceReason> getAbsenceReasons() {
		return absenceReasons;
	}
	
	/**
	 * Matches by id only, so another instance with the same id is found. An unknown id returns 0,
	 * the "available" entry.
	 */
	public int getIndex(AbsenceReason absenceReason) {
		for (int k=0; k < absenceReasons.size(); k++) {
			if (absenceReasons.get(k).id == absenceReason.id) {
				return k;
			}
		}
		return 0;
	}
	
	private void loadAbsenceReasons() {
		// addNoAbsence must run first, because other code finds the "available" entry at index 0
		// or by its id of -1.
		addNoAbsence();
		addFromConfiguration();
	}
	
	private void addNoAbsence() {
		AbsenceReason noAbsence = new AbsenceReason();
		noAbsence.id = -1;
		noAbsence.description = context.getString(R.string.change_status_absence_reason_available);
		absenceReasons.add(noAbsence);
	}
	
	/**
	 * Entries are added as they are, with no check for duplicates; a configured reason with id -1
	 * would also be treated as "available".
	 */
	private void addFromConfiguration() {
		for (AbsenceReason absenceReason : configuration.absenceReasons) {
			absenceReasons.add(absenceReason);
		}
	}
}
