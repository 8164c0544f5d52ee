/*
 * Turns a ConferenceSMSInput into a prefilled SMS and hands it to the platform's messaging app.
 * open builds the body with composeMessage, whose helpers add the sections in a fixed order. It
 * builds a smsto: URI from the participants plus the sender's own number. It then starts an
 * ACTION_SENDTO activity that carries the body as an extra.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.DateUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConferenceSMSComposer {
    /**
     * Dial-in numbers inserted into the join lines; the second appears only in the final line for
     * participants abroad.
     */
    public static final String CONFERENCE_PHONE_NUMBER = "+4707017";
    public static final String CONFERENCE_PHONE_NUMBER_ABROAD = "+4791507017";

    public static void open(ConferenceSMSInput input) {
        String message = composeMessage(input.context, input.code, input.date, input.duration, input.name);
        String uri = createUri(input.ownNumber, input.entries);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        // The body travels as the "sms_body" extra, because a smsto: URI carries only the
        // recipients.
        intent.putExtra("sms_body", message);
        intent.putExtra("compose_mode", true);
        input.context.startActivity(intent);
    }

    private static String createUri(String ownNumber, List<FavoriteEntry> entries) {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("smsto:");

        for (FavoriteEntry entry : entries) {
            // Recipients are joined with semicolons: participants A and B and own number C give
            // "smsto:A;B;C".
            uriBuilder.append(entry.getPhoneNumber().getFullNumber()).append(";");
        }

        // The sender's own number is always last, so it also receives the invitation.
        uriBuilder.append(ownNumber);

        return uriBuilder.toString();
    }

    private static String composeMessage(Context context, String code, Calendar date, String duration, String subject) {
        // Date and time both come from the same Calendar, so the time reflects the activity's
        // spinner choice.
        String formattedDate = getFormattedDate(date);
        String formattedTime = getFormattedTime(date);

        StringBuilder message = new StringBuilder();

        appendHeading(context, message);
        appendSubject(context, subject, message);
        appendStartTime(context, date, formattedDate, formattedTime, message);
        appendDuration(context, duration, message);
        appendJoinOptions(context, code, message);

        return message.toString();
    }

    private static String getFormattedDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(new Date(calendar.getTimeInMillis()));
    }

    private static String getFormattedTime(Calendar date) {
        // Uses the 24-hour clock, so a quarter past two in the afternoon becomes "14:15".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(date.getTimeInMillis()));
    }

    private static void appendHeading(Context context, StringBuilder message) {
        message.append(context.getString(R.string.conference_sms_heading)).append("\n");
    }

    private static void appendSubject(Context context, String subject, StringBuilder message) {
        // An empty or null subject leaves the line out entirely.
        if (!TextUtils.isEmpty(subject)) {
            message.append(context.getString(R.string.conference_sms_subject, subject)).append("\n");
        }
    }

    private static void appendStartTime(Context context, Calendar date, String formattedDate, String formattedTime, StringBuilder message) {
        Date currentDate = new Date(date.getTimeInMillis());
        // Today and tomorrow use the no-date template with a word label; any other day uses the
        // template that includes the formatted date.
        if (DateUtils.isToday(currentDate)) {
            message.append(
                    String.format(
                            context.getString(R.string.conference_sms_start_time_no_date),
                            // 11:00 i dag
                            formattedTime,
                            context.getString(R.string.conference_date_today))
            );
        }
        else if (DateUtils.isTomorrow(currentDate)) {
            message.append(
                    String.format(
                            context.getString(R.string.conference_sms_start_time_no_date),
                            // 11:00 i morgen
                            formattedTime,
                            context.getString(R.string.conference_date_tomorrow))
            );
        }
        else {
            message.append(
                    String.format(
                            context.getString(R.string.conference_sms_start_time),
                            // 11:00 den 01.01.2014
                            formattedTime,
                            formattedDate)
            );
        }
        // All three branches share this line ending, so the duration line starts on its own line.
        message.append("\n");
    }

    private static void appendDuration(Context context, String duration, StringBuilder message) {
        // An empty duration, which the activity passes when none was chosen, leaves the line out.
        if (!TextUtils.isEmpty(duration)) {
            message.append(context.getString(R.string.conference_sms_duration, duration)).append("\n");
        }
    }

    private static void appendJoinOptions(Context context, String code, StringBuilder message) {
        // The call option and the link option both get the same number and code, each on its own
        // line.
        message.append(String.format(
                context.getString(R.string.conference_sms_join_call_option),
                CONFERENCE_PHONE_NUMBER,
                code));
        message.append("\n");

        message.append(String.format(
                context.getString(R.string.conference_sms_join_link_option),
                CONFERENCE_PHONE_NUMBER,
                code
        ));

        // A blank line separates the abroad option; it ends the message with no trailing newline.
        message.append("\n\n");
        message.append(context.getString(R.string.conference_sms_join_option_abroad, CONFERENCE_PHONE_NUMBER_ABROAD));
    }
}
