/*
 * Wraps a point in time as a Date but formats and compares it by hour and minute only. Formatting
 * and field access read from a separate Calendar, which may have been rounded up to a quarter hour
 * by AbsenceEndTimeRules. The inherited Date value stays the raw time.
 */
package com.talrimex.mbedriftsnett.domain;

import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceEndTimeRules;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AbsenceEndTime extends Date {

    private Calendar calendar;
    private SimpleDateFormat timeFormat;

    public AbsenceEndTime(long date, boolean roundUp) {
        super(date);
        boolean shouldRoundUp = !roundUp;
        createEndTime(date, shouldRoundUp);
    }

    public AbsenceEndTime(long date) {
        super(date);
        createEndTime(date, true);
    }

    /**
     * Fills the Calendar and formatter that toString, getHourOfDay and getMinute read. Rounding
     * changes only the Calendar, not the superclass millisecond value.
     */
    private void createEndTime(long date, boolean roundUp) {
        timeFormat = new SimpleDateFormat("HH:mm");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        if (roundUp) {
            AbsenceEndTimeRules.roundUpToClosestQuarter(calendar);
        }
    }

    public String toString() {
        return timeFormat.format(calendar.getTime());
    }

    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Compares only the HH:mm text, so two end times on different days with the same clock time
     * are equal.
     */
    public boolean equals(Object o) {
        return o instanceof AbsenceEndTime &&
           o.toString().equals(this.toString());
    }
}
