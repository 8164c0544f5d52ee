/*
 * A duration choice whose display text is fixed at construction. A null minute count becomes the
 * "not selected" label. Equality compares that text, which lets a saved choice be found again in a
 * rebuilt option list.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.content.Context;

import com.talrimex.mbedriftsnett.R;

public class Duration {
    private static final int MINUTES_IN_HOUR = 60;
    private static final int MINUTES_IN_DAY = MINUTES_IN_HOUR * 24;
    private final Integer minutes;
    private final String formattedDuration;

    public Duration(Context context, Integer minutes) {
        this.minutes = minutes;
        // The text is computed once, because the context is not stored.
        this.formattedDuration = (minutes == null)?
                context.getString(R.string.conference_not_selected) :
                formatDuration(context);
    }

    private String formatDuration(Context context) {
        String formatted;
        // Under an hour it shows minutes, so 45 gives "45" plus the minutes word; at least an hour
        // it shows whole hours.
        if (minutes < MINUTES_IN_HOUR) {
            formatted = minutes + " " + context.getString(R.string.timestamp_minutes);
        }
        else {
            // Integer division drops leftover minutes: 120 gives 2 and 90 would give 1.
            int hours = minutes / MINUTES_IN_HOUR;
            // Exactly one hour takes the singular word; 2 and 3 take the plural.
            if (hours == 1) formatted = hours + " " + context.getString(R.string.timestamp_hour);
            else formatted = hours + " " + context.getString(R.string.timestamp_hours);
        }
        return formatted;
    }

    public Integer getMinutes() {
        return minutes;
    }

    @Override
    public String toString() {
        return formattedDuration;
    }

    @Override
    public boolean equals(Object object) {
        // Two "not selected" instances are equal, since both carry the same label.
        return object instanceof Duration
                && object.toString().equals(toString());
    }
}
