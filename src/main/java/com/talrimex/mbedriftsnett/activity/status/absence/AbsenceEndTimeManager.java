/*
 * Connects the end-time spinner and the end-date text to one Calendar that holds the absence end.
 * A picked date changes the day, a picked spinner entry changes the hour and minute, and each
 * change is reported to the StatusChangeCallback. Changing the day rebuilds the spinner options
 * through AbsenceEndTimeDataSource. The end time itself is set by onAbsenceReasonChanged or
 * onSelfStatusUpdated. The date dialog and the spinner listener read absenceEndTime, so one of
 * those two calls must come first.
 */
package com.talrimex.mbedriftsnett.activity.status.absence;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.activity.status.SpinnerAdapterFactory;
import com.talrimex.mbedriftsnett.activity.status.StatusChangeCallback;
import com.talrimex.mbedriftsnett.domain.AbsenceEndTime;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class AbsenceEndTimeManager implements DatePickerDialog.OnDateSetListener {
	
	private final Context context;
	
	private final Spinner endTimeSpinner;
	private final TextView endDateView;
	
	private StatusChangeCallback callback;
	/**
	 * Null until onAbsenceReasonChanged or onSelfStatusUpdated assigns it; after that the date
	 * dialog and the spinner edit it in place.
	 */
	private Calendar absenceEndTime;
	
	private final AbsenceEndTimeDataSource dataSource;
	/**
	 * The last entry picked in the spinner, used to restore that selection after the options are
	 * rebuilt.
	 */
	private AbsenceEndTime selectedAbsenceEndTime;
	
//	Workaround for spinner: the first selection event is ignored
	private boolean ignoreNextOnAbsenceEndTimeChanged = true;
	
	
	public AbsenceEndTimeManager(Context context, Spinner endTimeSpinner, TextView endDateView, View outlinedButton, StatusChangeCallback callback) {
		this.context = context;
		this.endTimeSpinner = endTimeSpinner;
		this.endDateView = endDateView;
		this.callback = callback;
		
		this.endDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDatePickerDialog();
			}
		});
		
		outlinedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDatePickerDialog();
			}
		});
		
		this.dataSource = new AbsenceEndTimeDataSource();
		
		setEndTimeOptions(Calendar.getInstance());
		setEndTimeChangedListener();
	}
	
	private void setAbsenceEndTime(Date absentUntil) {
		absenceEndTime = createCalendar(absentUntil);
	}
	
	private Calendar createCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
	
	/**
	 * The dialog opens on the current end date, so absenceEndTime must already be set.
	 */
	private void showDatePickerDialog() {
        DatePickerDialog dialog = new DatePickerDialog(context,
        		this,
        		absenceEndTime.get(Calendar.YEAR),
        		absenceEndTime.get(Calendar.MONTH),
        		absenceEndTime.get(Calendar.DATE));

        dialog.show();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Only the year, month and day change; the hour and minute chosen earlier are kept.
		absenceEndTime.set(year, month, day);
		callback.onStatusChanged();
		updateEndDate();
	}
	
	private void updateEndDate() {
		if (absenceEndTime != null) {
			SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
			endDateView.setText(f.format(absenceEndTime.getTime()));
			// For today the current time is passed, so quarters already past are left out. For
			// another day absenceEndTime itself is passed; getOptions copies it, so its hour and
			// minute are not changed.
			setEndTimeOptions(AbsenceEndTimeDataSource.isToday(absenceEndTime) ? Calendar.getInstance() : absenceEndTime);
		}
	}
	
	// Set the options in the drop-down list and update the absenceEndTime
	private void setEndTimeOptions(Calendar date) {
		List<AbsenceEndTime> endTimeOptions = dataSource.getOptions(date, false);
		
		ArrayAdapter<AbsenceEndTime> dataAdapter = SpinnerAdapterFactory.createSpinnerAdapter(context, endTimeOptions);
		endTimeSpinner.setAdapter(dataAdapter);
		
		setAbsenceEndTimeFromPreviousSelection();
	}
	
	// Keep selection when adding new options by adding previous selected end time
	private void setAbsenceEndTimeFromPreviousSelection() {
		// A reused end time whose quarter is no longer offered, such as one already past today,
		// falls back to index 0.
		if(selectedAbsenceEndTime != null) {
			int selectedEndTimeIndex = dataSource.getIndex(selectedAbsenceEndTime);
			endTimeSpinner.setSelection(selectedEndTimeIndex);
		}
	}
	
	private void setEndTimeChangedListener() {
		endTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				selectedAbsenceEndTime = (AbsenceEndTime) parent.getItemAtPosition(pos);
				
				// Only the time of day is taken from the entry; the date part of absenceEndTime
				// stays as set by the date picker or by the defaults.
				absenceEndTime.set(Calendar.HOUR_OF_DAY, selectedAbsenceEndTime.getHourOfDay());
				absenceEndTime.set(Calendar.MINUTE, selectedAbsenceEndTime.getMinute());
				
//				Workaround for spinner: the first selection event is ignored
				if (!ignoreNextOnAbsenceEndTimeChanged) {
					callback.onStatusChanged();
				}
				ignoreNextOnAbsenceEndTimeChanged = false;
			}

			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
	}
	
	
	//	Public
	
	public Calendar getAbsenceEndTime() {
		return absenceEndTime;
	}
	
	public void onAbsenceReasonChanged(AbsenceReason reason) {
		// The order matters: the end time is replaced, the options are rebuilt for its day, and
		// only then is the index looked up in that new list.
		setDefaultEndTimeForAbsence(reason);
		updateEndDate();
		updateEndTimeSpinner();
	}
	
	private void setDefaultEndTimeForAbsence(AbsenceReason reason) {
		absenceEndTime = AbsenceEndTimeRules.getEndTimeForAbsence(reason);
	}
	
	private void updateEndTimeSpinner() {
		if (absenceEndTime != null) {
			int selectedEndTimeIndex = dataSource.getIndex(absenceEndTime.getTime());
			endTimeSpinner.setSelection(selectedEndTimeIndex);
		}
	}
	
	public void onSelfStatusUpdated(SelfStatus selfStatus) {
		setAbsenceEndTime(selfStatus);
		updateEndDate();
		updateEndTimeSpinner();
	}
	
	/**
	 * With no absence reason, absenceEndTime keeps its previous value. A stored end time is
	 * preferred over the reason's default.
	 */
	private void setAbsenceEndTime(SelfStatus selfStatus) {
		if (selfStatus.getAbsenceReason() != null) {
			if (selfStatus.getAbsentUntil() != null) {
				setAbsenceEndTime(selfStatus.getAbsentUntil());
			} else {
				setDefaultEndTimeForAbsence(selfStatus.getAbsenceReason());
			}
		}
	}
}
