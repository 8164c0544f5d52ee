/*
 * Turns Date values into short display strings for lists: clock time for today, a localized
 * "yesterday" or weekday name within the past week, and a two-digit-year date beyond that. The
 * relative methods first reduce both the value and the reference time to local midnight with
 * toDateMidnight, subtract them, and convert the gap to whole days; that day count picks the
 * branch. Localized words come from string resources through the passed Context. All patterns live
 * in shared static SimpleDateFormat instances built once with the default locale.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.DateUtils;
import com.talrimex.mbedriftsnett.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampFormatter {

    /**
     * Patterns are fixed at class load with the locale current at that moment, so a later locale
     * change does not rebuild them.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private static final SimpleDateFormat TIME_DATE_FORMAT = new SimpleDateFormat("HH:mm, dd.MM.yyyy", Locale.getDefault());
    private static final SimpleDateFormat TIME_DATE_FORMAT_DOUBLE_DIGIT_YEAR = new SimpleDateFormat("HH:mm, dd.MM.yy", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT_DOUBLE_DIGIT_YEAR = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /*
    * Looks at the date. If the date is today, then just the time.  Will display date with time for any other date.
     */
    public static String toTimeAndDateFormat(Date date){
        if (DateUtils.isToday(date)) {
            return TIME_FORMAT.format(date);
        }else{

            return TIME_DATE_FORMAT.format(date);
        }
    }

    public static String getTime(final Date date) {
        return TIME_FORMAT.format(date);
    }

    /**
     * Compares against the current moment, so the same date can render as a time today and as a
     * weekday a few days later.
     */
    public static String toRelativeFormat(Context context, Date date) {
        return relativeString(context, date, new Date());
    }

    public static String toRelativeFormatWithTime(Context context, Date date) {
        // Produces the absolute date followed by the time, in the form dd.MM.yyyy, HH:mm; the
        // Context is not read.
        String relativeFormat = DATE_FORMAT.format(date) + ", " + TIME_FORMAT.format(date);
        if(!TextUtils.isEmpty(relativeFormat)){
            relativeFormat = relativeFormat.substring(0, 1).toUpperCase() + relativeFormat.substring(1);
        }
        return relativeFormat;
    }

    private static String relativeStringWithTime(Context context, Date date, Date now) {
        if (date == null) {
            return null;
        }
        Date dtNow = toDateMidnight(now);
        Date dtDate = toDateMidnight(date);

        // Integer division below truncates the midnight-to-midnight gap, for example 172,800,000
        // ms gives 2. A date later than now gives a negative count, which lands in the default
        // full-date branch.
        long diff = dtNow.getTime() - dtDate.getTime();

        // 86,400,000 ms in a day, which still fits in an int.
        int daysInMillis = 1000 * 60 * 60 * 24;

        int daysDiff = (int) (diff / daysInMillis);

        switch (daysDiff) {
            case 0:
                // On the same calendar day, under one elapsed hour (for example 59 minutes) gives
                // minutes text. Otherwise the truncated hour count is shown, so 150 minutes gives
                // 2 hours.
                int hoursSince = getHoursSince(date, now);
                if (hoursSince < 1) {
                    return getMinutesSinceText(context, date, now);
                } else {
                    return getHoursSinceText(context, hoursSince);
                }
            case 1:
                return context.getString(R.string.timestamp_day_yesterday) + ", " + TIME_FORMAT.format(date);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Two to six days back, a weekday name cannot repeat, so it identifies the day.
                return getDayOfWeekName(context, date) + ", " + TIME_FORMAT.format(date);
            default:
                return DATE_FORMAT_DOUBLE_DIGIT_YEAR.format(date) + ", " + TIME_FORMAT.format(date);
        }
    }

    @SuppressWarnings({"ALL", "deprecation"})
    private static Date toDateMidnight(Date date) {
        // The deprecated constructor builds a Date at 00:00 local time for the same year, month
        // and day, dropping the time of day.
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }


    @SuppressWarnings("deprecation")
    public static String relativeString(Context context, Date date, Date now) {
        if (date == null) {
            return null;
        }
        Date dtNow = toDateMidnight(now);
        Date dtDate = toDateMidnight(date);

        long diff = dtNow.getTime() - dtDate.getTime();

        int daysInMillis = 1000 * 60 * 60 * 24;

        // Rounding rather than truncating means a 23- or 25-hour gap across a daylight-saving
        // change still counts as one day. For example, 90,000,000 / 86,400,000 is about 1.04,
        // which rounds to 1.
        int daysDiff = (int) Math.round((double) diff / daysInMillis);

        switch (daysDiff) {
            case 0:
                return TIME_FORMAT.format(date);
            case 1:
                return context.getString(R.string.timestamp_day_yesterday);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return getDayOfWeekName(context, date);
            default:
                // Seven or more days back, and any date after today (a negative count), show
                // dd.MM.yy.
                return DATE_FORMAT_DOUBLE_DIGIT_YEAR.format(date);
        }
    }

    private static int getHoursSince(Date date, Date now) {
        long diff = now.getTime() - date.getTime();
        long seconds = diff / 1000;
        long minutes = seconds / 60;

        return (int) (minutes / 60);
    }

    private static String getHoursSinceText(Context context, int hoursSince) {
        return new StringBuilder().append(hoursSince).append(" ")
                .append(hoursSince == 1 ? context.getString(R.string.timestamp_hour) : context.getString(R.string.timestamp_hours))
                .append(" ")
                .append(context.getString(R.string.timestamp_ago))
                .toString();
    }

    private static String getMinutesSinceText(Context context, Date date, Date now) {
        long diff = now.getTime() - date.getTime();
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        // A date slightly in the future gives a negative count, which is clamped so the text shows
        // 0.
        long minutesSince = Math.max(0, minutes);

        // The singular resource is used only for exactly 1; 0 and larger counts take the plural.
        // Count, unit and the "ago" word are joined with single spaces.
        return new StringBuilder().append(minutesSince).append(" ")
                .append(minutesSince == 1 ? context.getString(R.string.timestamp_minute) : context.getString(R.string.timestamp_minutes))
                .append(" ")
                .append(context.getString(R.string.timestamp_ago))
                .toString();
    }

    /** Date.getDay() counts from 0 (Sunday) to 6 (Saturday). */
    @SuppressWarnings("deprecation")
    private static String getDayOfWeekName(Context context, Date date) {
        int dayOfWeek = date.getDay();
        switch (dayOfWeek) {
            case 0:
                return context.getString(R.string.timestamp_day_sunday);
            case 1:
                return context.getString(R.string.timestamp_day_monday);
            case 2:
                return context.getString(R.string.timestamp_day_tuesday);
            case 3:
                return context.getString(R.string.timestamp_day_wednesday);
            case 4:
                return context.getString(R.string.timestamp_day_thursday);
            case 5:
                return context.getString(R.string.timestamp_day_friday);
            case 6:
                return context.getString(R.string.timestamp_day_saturday);
        }
        // Reached only if getDay returns a value outside 0 to 6.
        return "-";
    }

}
