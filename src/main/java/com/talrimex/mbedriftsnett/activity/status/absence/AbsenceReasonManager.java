/*
 * Fills the absence-reason spinner from AbsenceReasonsDataSource and sends the user's changes of
 * reason to the StatusChangeCallback. A single flag drops the next selection event. That event
 * comes from setting the adapter or from selections made in code, so only choices the user makes
 * reach the callback. The "available" entry, whose id is -1, stands for having no absence.
 */
package com.talrimex.mbedriftsnett.activity.status.absence;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrimex.mbedriftsnett.activity.status.SpinnerAdapterFactory;
import com.talrimex.mbedriftsnett.activity.status.StatusChangeCallback;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

import java.util.List;

class AbsenceReasonManager {
	/**
	 * Starts true so that the selection event from the initial adapter setup is dropped. It is set
	 * again before each selection made in code.
	 */
	private boolean ignoreNextOnAbsenceReasonChanged = true;
	
	private StatusChangeCallback callback;
	private Spinner absenceReasonSpinner;
	
	private AbsenceReasonsDataSource dataSource;
	
	public AbsenceReasonManager(Context context, StatusChangeCallback callback, Spinner absenceReasonSpinner, AbsenceReasonsDataSource dataSource) {
		this.callback = callback;
		this.absenceReasonSpinner = absenceReasonSpinner;
		this.dataSource = dataSource;
		
		// The listener is attached before the adapter, so the first selection event after
		// setAdapter is caught and dropped by the flag.
		setAbsenceReasonChangedListener();
		addAbsenceReasons(context);
	}
	
	private void addAbsenceReasons(Context context) {
		ArrayAdapter<AbsenceReason> dataAdapter = SpinnerAdapterFactory
				.createSpinnerAdapter(context, dataSource.getAbsenceReasons());
		absenceReasonSpinner.setAdapter(dataAdapter);
	}
	
	private void setAbsenceReasonChangedListener() {
		absenceReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				AbsenceReason selectedAbsenceReason = (AbsenceReason) parent.getItemAtPosition(pos);
				onAbsenceReasonChanged(selectedAbsenceReason);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
			
	    });
	}
	
	private void onAbsenceReasonChanged(AbsenceReason reason) {
//		Workaround for spinner: a selection made in code is ignored once
		if (ignoreNextOnAbsenceReasonChanged) {
			ignoreNextOnAbsenceReasonChanged = false;
		} else {
			callback.onAbsenceReasonChanged(reason);
		}
	}
	
	
	//	Public
	
	public AbsenceReason getSelectedAbsenceReason() {
		return (AbsenceReason) absenceReasonSpinner.getSelectedItem();
	}
	
	public boolean hasAbsence() {
		// Any selected entry other than the "available" one counts as an absence.
		return absenceReasonSpinner.getSelectedItemPosition() != getIndexOfAvailableStatus();
	}
	
	public void updateAbsenceReasonSpinner(SelfStatus selfStatus) {
		if (selfStatus != null && selfStatus.getAbsenceReason() != null) {
			int selectedAbsenceReasonIndex = dataSource.getIndex(selfStatus.getAbsenceReason());
			boolean selectionChanges = absenceReasonSpinner.getSelectedItemPosition() != selectedAbsenceReasonIndex;
			absenceReasonSpinner.setSelection(selectedAbsenceReasonIndex);
			// Set after setSelection, and only when the selection changes, so the selection event
			// that follows is dropped and the callback is not told about a change the app made itself.
			if (selectionChanges) {
				ignoreNextOnAbsenceReasonChanged = true;
			}
		}
	}
	
	/** 
	 * Set the absence reason spinner to available directly, without showing any immediate effect in the ui.
	 */
	public void setAvailableDirectly() {
		ignoreNextOnAbsenceReasonChanged  = true; //Avoid visual effects
		absenceReasonSpinner.setSelection(getIndexOfAvailableStatus());
	}
	
	/**
	 * Returns the last entry whose id is -1, or 0 when there is none. With
	 * AbsenceReasonsDataSource that entry is always at index 0.
	 */
	private int getIndexOfAvailableStatus() {
		List<AbsenceReason> absenceReasons = dataSource.getAbsenceReasons();
		int indexOfAvailable = 0;
		
		for(int i = 0; i < absenceReasons.size(); i++){
			if(absenceReasons.get(i).id == -1){
				indexOfAvailable = i;
			}
		}
		return indexOfAvailable;
	}
	
}
