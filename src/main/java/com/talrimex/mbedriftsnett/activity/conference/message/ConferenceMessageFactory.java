/*
 * Builds the text for two conference invitations. Each one is appended piece by piece to a single
 * StringBuilder. The SMS text holds a heading, an optional subject, the start time, an optional
 * duration and the join options. The calendar event text holds only the join options and the
 * participant list. Most append helpers end their own lines with "\n". The join options section is
 * the exception: it ends without a newline, so each caller adds its own separator after it.
 */
package com.talrimex.mbedriftsnett.activity.conference.message;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.DateUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConferenceMessageFactory {

    /**
     * The call option uses the plain number, the link option joins the prefix and the plain
     * number, and the abroad line uses the separate full number.
     */
    private static final String CONFERENCE_PHONE_NUMBER_PLAIN = "07017";
    private static final String CONFERENCE_PHONE_NUMBER_PREFIX = "+47";
    private static final String CONFERENCE_PHONE_NUMBER_ABROAD = "+4791507017";

    public static String createCalendarEventContent(ConferenceMessageInput input) {
        StringBuilder builder = new StringBuilder();
        appendJoinOptions(input.context, input.code, input.iCalUrl, builder);
        appendParticipants(input.context, input.entries, builder);
        return builder.toString();
    }

    public static String createSmsMessage(ConferenceMessageInput input) {
        // Both strings are formatted with the default locale and time zone. appendStartTime uses
        // only one of them, depending on the day.
        String date = getFormattedDate(input.date);
        String time = getFormattedTime(input.date);

        StringBuilder builder = new StringBuilder();
        appendHeading(input.context, builder);
        appendSubject(input.context, input.subject, builder);
        appendStartTime(input.context, input.date, date, time, builder);
        appendDuration(input.context, input.duration, builder);
        builder.append("\n");
        appendJoinOptions(input.context, input.code, input.iCalUrl, builder);
        builder.append("\n");

        return builder.toString();
    }

    private static String getFormattedDate(Calendar calendar) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    private static String getFormattedTime(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    private static void appendHeading(Context context, StringBuilder builder) {
        builder.append(context.getString(R.string.conference_sms_heading_phone));
        builder.append("\n");
    }

    private static void appendSubject(Context context, String subject, StringBuilder builder) {
        if (!TextUtils.isEmpty(subject)) {
            builder.append(context.getString(R.string.conference_sms_subject, subject));
            builder.append("\n");
        }
    }

    /**
     * When the start falls today or tomorrow, the no-date template is filled with the time and
     * that day word. On any other day, the full template gets the time and the formatted date.
     */
    private static void appendStartTime(Context context, Calendar calendar, String date, String time, StringBuilder builder) {
        Date theDate = new Date(calendar.getTimeInMillis());
        if (DateUtils.isToday(theDate)) {
            builder.append(String.format(
                    context.getString(R.string.conference_sms_start_time_no_date),
                    time,
                    context.getString(R.string.conference_date_today)));
        } else if (DateUtils.isTomorrow(theDate)) {
            builder.append(String.format(
                    context.getString(R.string.conference_sms_start_time_no_date),
                    time,
                    context.getString(R.string.conference_date_tomorrow)));
        } else {
            builder.append(String.format(
                    context.getString(R.string.conference_sms_start_time),
                    time,
                    date));
        }

        builder.append("\n");
    }

    /**
     * The duration arrives as an empty string when the conference has none, and then no line is
     * written.
     */
    private static void appendDuration(Context context, String duration, StringBuilder builder) {
        if (!TextUtils.isEmpty(duration)) {
            builder.append(context.getString(R.string.conference_sms_duration, duration));
            builder.append("\n");
        }
    }

    /**
     * The newline comes before the text rather than after it. With no iCal URL, this adds nothing
     * at all, not even a blank line.
     */
    private static void appendCalendarEvent(Context context, String iCalUrl, StringBuilder builder) {
        if (!TextUtils.isEmpty(iCalUrl)) {
            builder.append("\n");
            builder.append(context.getString(R.string.conference_sms_save_ical, iCalUrl));
        }
    }

    /**
     * The lines come in a fixed order: the call option, the link option, the optional iCal line, a
     * blank line, then the abroad option. Both option templates take the number first and the
     * conference code second.
     */
    private static void appendJoinOptions(Context context, String code, String iCalUrl, StringBuilder builder) {
        builder.append(String.format(
                context.getString(R.string.conference_sms_join_call_option),
                CONFERENCE_PHONE_NUMBER_PLAIN,
                code));
        builder.append("\n");

        builder.append(String.format(
                context.getString(R.string.conference_sms_join_link_option),
                CONFERENCE_PHONE_NUMBER_PREFIX + CONFERENCE_PHONE_NUMBER_PLAIN,
                code));
        builder.append("\n");

        appendCalendarEvent(context, iCalUrl, builder);

        builder.append("\n\n");
        builder.append(context.getString(R.string.conference_sms_join_option_abroad, CONFERENCE_PHONE_NUMBER_ABROAD));
    }

    /**
     * Starts with two newlines because the join options end without one. Each name is indented by
     * four spaces, with newlines between names but none after the last. A null or empty list adds
     * nothing.
     */
    private static void appendParticipants(Context context, List<FavoriteEntry> entries, StringBuilder builder) {
        if (entries != null && !entries.isEmpty()) {
            builder.append("\n\n");
            builder.append(context.getString(R.string.conference_calendar_event_participants));
            builder.append("\n");

            for (int i = 0; i < entries.size(); i++) {
                if (i > 0) {
                    builder.append("\n");
                }
                FavoriteEntry entry = entries.get(i);
                builder.append("    ");
                builder.append(entry.getDisplayName());
            }
        }
    }
}
