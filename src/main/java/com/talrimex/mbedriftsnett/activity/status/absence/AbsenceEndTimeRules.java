/*
 * Works out a default absence end time for an absence reason from its duration text, which is
 * given as hhmm digits. An empty duration gives now plus two hours. A relative duration is added
 * to the current time. Any other duration is read as a time of day today. Relative results are
 * rounded up to the next quarter hour.
 */
package com.talrimex.mbedriftsnett.activity.status.absence;

import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;

import java.util.Calendar;

public class AbsenceEndTimeRules {
	private static final String TWO_HOURS = "0200";
	
	private AbsenceReason absenceReason;
	
	private AbsenceEndTimeRules(AbsenceReason absenceReason) {
		this.absenceReason = absenceReason;
	}
	
	public static Calendar getEndTimeForAbsence(AbsenceReason absenceReason) {
		return new AbsenceEndTimeRules(absenceReason).getEndTime();
	}
	
	/**
	 * The order of the checks matters, because both duration checks read defaultDuration. The
	 * empty case must be handled before the text is parsed.
	 */
	private Calendar getEndTime() {
		if (doesNotHaveDuration()) {
			return getDefaultEndTime();
		}
		if (isRelativeDuration()) {
			return getRelativeEndTime();
		}
		return getAbsoluteEndTime();
	}
	
	private boolean isRelativeDuration() {
		return absenceReason.defaultDurationRelative;
	}
	
	private Calendar getDefaultEndTime() {
		return getRelativeEndTimeForDuration(TWO_HOURS);
	}
	
	private boolean doesNotHaveDuration() {
		return StringUtils.isEmpty(absenceReason.defaultDuration);
	}
	
	/**
	 * The duration is read as a time of day on the current date. With "1600" the result is 16:00
	 * today. Seconds and milliseconds remain those of the current time.
	 */
	private Calendar getAbsoluteEndTime() {
		Calendar absoluteEndTime = Calendar.getInstance();
		
		absoluteEndTime.set(Calendar.HOUR_OF_DAY, getHours(absenceReason.defaultDuration));
		absoluteEndTime.set(Calendar.MINUTE, getMinutes(absenceReason.defaultDuration));
		
		return absoluteEndTime;
	}
	
	private Calendar getRelativeEndTime() {
		return getRelativeEndTimeForDuration(absenceReason.defaultDuration);
	}
	
	private Calendar getRelativeEndTimeForDuration(String duration) {
		Calendar relativeEndTime = Calendar.getInstance();
		
		relativeEndTime.add(Calendar.HOUR_OF_DAY, getHours(duration));
		relativeEndTime.add(Calendar.MINUTE, getMinutes(duration));
		
		roundUpToClosestQuarter(relativeEndTime);
		
		return relativeEndTime;
	}
	
	public static void roundUpToClosestQuarter(Calendar calendar){
		int minutes = calendar.get(Calendar.MINUTE);
		
		// With 07 minutes the quarter is 1, giving :15. With 50 it is 4, giving 60, which the
		// lenient default Calendar rolls over to :00 of the next hour.
		int quarter = (minutes / 15 + 1); 
		if((minutes%15) == 0){ //Already a quarter
			return;
		}
		calendar.set(Calendar.MINUTE, quarter*15);
	}
	
	private static int getHours(String hhmm) {
		// Parses the text as an integer: "0230" becomes 230, which gives 2 hours and, below, 230 -
		// 200 = 30 minutes. Text that is not a number throws NumberFormatException.
		return Integer.valueOf(hhmm) / 100;
	}
	
	private static int getMinutes(String hhmm) {
		return Integer.valueOf(hhmm) - (getHours(hhmm) * 100);
	}

}
