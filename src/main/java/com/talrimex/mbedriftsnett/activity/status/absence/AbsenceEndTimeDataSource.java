/*
 * Builds the list of end-time choices shown in the absence end-time drop-down and finds a given
 * time's position in it. getOptions clears and refills one list, spacing entries by quarter hours
 * through the rest of the chosen day, and returns that same list. getIndex then searches whatever
 * list the last getOptions call produced, so it must run after the options it should match have
 * been built.
 */
package com.talrimex.mbedriftsnett.activity.status.absence;

import com.talrimex.mbedriftsnett.domain.AbsenceEndTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AbsenceEndTimeDataSource {
	
	private List<AbsenceEndTime> endTimeOptions = new ArrayList<AbsenceEndTime>();
	
	public AbsenceEndTimeDataSource() {}
	
	/**
	 * Works on a copy of the given date, because addOptionsForHour changes the hour and minute of
	 * the calendar it is given; the caller's calendar is left as it was.
	 */
	public List<AbsenceEndTime> getOptions(Calendar date, boolean addNow) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date.getTime());
		
		endTimeOptions.clear();
		setEndTimeOptions(calendar, addNow);
		
		return endTimeOptions;
	}
	
	/**
	 * Matches by AbsenceEndTime equality against the current options and falls back to index 0
	 * when nothing matches, so a time that is not listed selects the first entry.
	 */
	public int getIndex(Date date) {
		AbsenceEndTime endTime = new AbsenceEndTime(date.getTime());
		
		for (int k=0; k < endTimeOptions.size(); k++) {
			
			if (endTimeOptions.get(k).equals(endTime)) {
				return k;
			}
		}
		
		return 0;
	}
	
	private void setEndTimeOptions(Calendar date, boolean addNow) {
		int minutesIteration = 0;
		int i = 0;
		int currentHour = date.get(Calendar.HOUR_OF_DAY);
        int currentMinute = date.get(Calendar.MINUTE);
		
        if(addNow){
        	endTimeOptions.add(new AbsenceEndTime(System.currentTimeMillis(), true));
        }
        
        // For today only the quarters after the current time are offered. At 10:20 the list starts
        // 10:30, 10:45, then the loop continues from 11:00. On any other day i stays 0 and all 96
        // quarters from 00:00 to 23:45 are added.
        if(isToday(date)){
        	addOptionsForHour(date, currentHour, currentMinute);
        	i = currentHour+1;
        }
        
		for(; i < 24; i++) {
			addOptionsForHour(date, i, minutesIteration);
		}
		
		// The entry added at the start already sits at index 0, so this inserts another one only
		// when the list holds no entry equal to a newly made one.
		if(addNow){
			AbsenceEndTime absenceEndTime = new AbsenceEndTime(System.currentTimeMillis(), true);
			if (!endTimeOptions.contains(absenceEndTime)) {
				endTimeOptions.add(0, absenceEndTime);
			}
        }
	}
	
	public static boolean isToday(Calendar calendar) {
		return isSameDay(Calendar.getInstance(), calendar);
	}
	
	private static boolean isSameDay(Calendar date1, Calendar date2) {
	    return date1.get(Calendar.ERA) == date2.get(Calendar.ERA) &&
	           date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
	           date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Adds the quarters of the hour that come strictly after minutes, plus :00 when minutes is 0.
	 * With minutes 20 it adds :30 and :45; with 50 it adds nothing, and the hour is skipped.
	 */
	private void addOptionsForHour(Calendar date, int hour, int minutes) {
		date.set(Calendar.HOUR_OF_DAY, hour);
		
		if(minutes == 0){
        	date.set(Calendar.MINUTE, 0);
        	endTimeOptions.add(new AbsenceEndTime(date.getTimeInMillis()));
        }
        if(minutes < 15){
        	date.set(Calendar.MINUTE, 15);
        	endTimeOptions.add(new AbsenceEndTime(date.getTimeInMillis()));
        }
        if(minutes < 30){
        	date.set(Calendar.MINUTE, 30);
        	endTimeOptions.add(new AbsenceEndTime(date.getTimeInMillis()));
        }
        if(minutes < 45){
        	date.set(Calendar.MINUTE, 45);
        	endTimeOptions.add(new AbsenceEndTime(date.getTimeInMillis()));
        }
	}
}
