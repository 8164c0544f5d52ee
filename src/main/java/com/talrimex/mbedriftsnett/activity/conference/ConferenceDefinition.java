/*
 * Read-only description of a planned conference: its subject, start date, duration in milliseconds
 * and participants. Start and end times are worked out on each call. A missing start date falls
 * back to the current time, and a missing duration makes the end equal the start.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConferenceDefinition {
    private final String subject;
    private final Calendar startDate;
    private final Long durationMs;
    private final List<FavoriteEntry> participants;

    public ConferenceDefinition(String subject, Calendar startDate, Long durationMs, List<FavoriteEntry> participants) {
        this.subject = subject;
        this.startDate = startDate;
        this.durationMs = durationMs;
        this.participants = participants;
    }

    public String getSubject() {
        return subject;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * Never returns null. Without a start date, each call reads the clock again.
     */
    public Long getStartTime() {
        return (startDate != null ? startDate : Calendar.getInstance()).getTimeInMillis();
    }

    public Long getDurationMs() {
        return durationMs;
    }

    /**
     * Truncates toward zero, so 90,500 ms gives 1 minute. Returns null when no duration was given.
     */
    public Integer getDurationMinutes() {
        return hasValidDuration() ? (int) TimeUnit.MILLISECONDS.toMinutes(getDurationMs()) : null;
    }

    public Long getEndTime() {
        final Long startTime = getStartTime();
        // For example, a start of 1,000 ms with a duration of 1,800,000 ms gives 1,801,000. With
        // no duration, the end falls back to the start time.
        return startTime != null && hasValidDuration() ? startTime + durationMs : getStartTime();
    }

    private boolean hasValidDuration() {
        return durationMs != null;
    }

    public List<FavoriteEntry> getParticipants() {
        return participants;
    }
}
