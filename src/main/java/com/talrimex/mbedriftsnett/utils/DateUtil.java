/*
 * Formats a Date as day.month.year or as 24-hour hours and minutes in the default locale, building
 * a new SimpleDateFormat on each call so no instance is shared between threads.
 */
package com.talrimex.mbedriftsnett.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    public static String formatHourAndMinutes(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }
}
