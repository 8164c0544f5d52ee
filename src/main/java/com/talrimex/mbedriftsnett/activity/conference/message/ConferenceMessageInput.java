/*
 * Gathers everything the invitation text needs from a conference bundle and the stored
 * configuration into public fields. ConferenceMessageFactory and ConferenceSMSComposer then read
 * those fields. The Context is kept because the factory looks up string resources through it. The
 * duration is stored already formatted as text rather than as a number.
 */
package com.talrimex.mbedriftsnett.activity.conference.message;

import android.content.Context;

import com.talrimex.mbedriftsnett.activity.conference.ConferenceBundle;
import com.talrimex.mbedriftsnett.activity.conference.duration.Duration;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;

import java.util.Calendar;
import java.util.List;

public class ConferenceMessageInput {

    public Context context;

    public String ownNumber;
    public String subject;
    public String code;
    public String iCalUrl;
    public Calendar date;
    public String duration;
    public List<FavoriteEntry> entries;

    /**
     * The code and the iCal URL come from the created conference. The subject, start date,
     * duration and participants come from the conference definition.
     */
    public static ConferenceMessageInput create(Context context, ConferenceBundle conferenceBundle) {
        ConferenceMessageInput input = new ConferenceMessageInput();

        input.context = context;

        input.ownNumber = getOwnNumber(context);
        input.code = conferenceBundle.createdConference.code;
        input.subject = conferenceBundle.definition.getSubject();
        input.date = conferenceBundle.definition.getStartDate();
        input.duration = getFormattedDuration(context, conferenceBundle.definition.getDurationMs());
        input.iCalUrl = conferenceBundle.createdConference.iCalUrl;
        input.entries = conferenceBundle.definition.getParticipants();

        return input;
    }

    /**
     * Returns null when no configuration is stored. The SMS recipient list then leaves out the
     * sender's own number.
     */
    private static String getOwnNumber(Context context) {
        Configuration configuration = ConfigurationPersistor.getConfiguration(context);
        return configuration != null ? configuration.primaryNumber : null;
    }

    /**
     * A null duration becomes an empty string, which makes appendDuration skip its line. For
     * example, 5,400,000 ms goes through Duration.formatDuration and becomes "1 " plus the
     * singular hour unit.
     */
    private static String getFormattedDuration(Context context, Long durationMillis) {
        if (durationMillis == null) {
            return "";
        }

        return Duration.formatDuration(context, durationMillis);
    }
}
