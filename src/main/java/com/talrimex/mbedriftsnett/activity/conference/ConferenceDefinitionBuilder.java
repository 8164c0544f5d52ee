/*
 * Collects a conference's subject, start date, duration in minutes and participants through
 * chained setters. From these it produces either a ConferenceDefinition or an Android calendar
 * insert Intent. The Intent's description comes from ConferenceService, using the created
 * conference's code and a definition built from the builder's current state. Building the Intent
 * writes a 30-minute default into the builder itself, so any later buildDefinition call carries
 * that default.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.service.conference.ConferenceService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ConferenceDefinitionBuilder {
    private static final Integer DEFAULT_DURATION_MINUTES = 30;
    private String subject;
    private Calendar date;
    private Integer durationMinutes;
    /**
     * Every definition built from this builder shares this same list. Participants added later
     * therefore also appear in definitions built earlier.
     */
    private final List<FavoriteEntry> participants = new ArrayList<>();

    public ConferenceDefinitionBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ConferenceDefinitionBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * Takes minutes. Leaving it null means buildCalendarIntent applies its default, while
     * buildDefinition yields no duration.
     */
    public ConferenceDefinitionBuilder setDuration(Integer durationMinutes) {
        this.durationMinutes = durationMinutes;
        return this;
    }

    public ConferenceDefinitionBuilder addParticipant(FavoriteEntry participant) {
        participants.add(participant);
        return this;
    }

    /**
     * createdConference must not be null, because its code is read to build the description.
     */
    public Intent buildCalendarIntent(Context context, Conference createdConference) {
        final Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
        calendarIntent.setData(CalendarContract.Events.CONTENT_URI);

        if (!TextUtils.isEmpty(subject)) {
            calendarIntent.putExtra(CalendarContract.Events.TITLE, subject);
        }
        // Sets the field rather than a local, so the description built below and any later
        // definition also see 30 minutes.
        if (durationMinutes == null) {
            durationMinutes = DEFAULT_DURATION_MINUTES;
        }

        // Without a date, the Intent carries only the title and the description.
        if (date != null) {
            // For example, 45 minutes gives 2,700,000 ms, an end of start + 2,700,000 and a
            // duration extra of "PT45M".
            final long durationMs = TimeUnit.MINUTES.toMillis(durationMinutes);

            final long startTime = date.getTimeInMillis();
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime + durationMs);
            calendarIntent.putExtra(CalendarContract.Events.DURATION, "PT" + durationMinutes + "M");
        }

        // Must run after the default duration is applied, so the definition used for the
        // description always has a duration.
        calendarIntent.putExtra("description", buildCalenderEventDescription(context, createdConference));
        return calendarIntent;
    }

    private String buildCalenderEventDescription(Context context, Conference createdConference) {
        return ConferenceService.createEventContent(context, createdConference.code, buildDefinition());
    }

    public ConferenceDefinition buildDefinition() {
        // 30 minutes becomes 1,800,000 ms. A null duration stays null.
        final Long durationMs = durationMinutes != null ? TimeUnit.MINUTES.toMillis(durationMinutes) : null;
        return new ConferenceDefinition(subject, date, durationMs, participants);
    }

}
