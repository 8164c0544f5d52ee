/*
 * Gives the current time and says whether a date falls today or tomorrow, comparing calendar year
 * and day of year in the default time zone; a null date is neither.
 */
package com.tortevio.aquarius.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, 0);
    }

    public static boolean isTomorrow(Date date) {
        return isSameDay(date, 1);
    }

    private static boolean isSameDay(Date date, int daysFromToday) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        // add() carries into the year, so on 31 December "tomorrow" is 1 January of the next year
        // and still matches.
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
