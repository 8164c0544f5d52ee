/*
 * Wraps an optional minute count together with a display label that is built once, at
 * construction, from Android string resources. A null count gets the "not selected" label. Any
 * other count is converted to milliseconds and passed through the static formatter, which other
 * classes also call directly with millisecond values. Equality compares the labels only.
 */
package com.talrimex.mbedriftsnett.activity.conference.duration;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talrimex.mbedriftsnett.R;

import java.util.concurrent.TimeUnit;

public class Duration {

    /**
     * May be null, which marks the "not selected" option.
     */
    private final Integer durationMinutes;
    private final String formattedDuration;

    public Duration(Context context, Integer durationMinutes) {
        this.durationMinutes = durationMinutes;
        if (durationMinutes == null) {
            formattedDuration = context.getString(R.string.conference_not_selected);
        } else {
            long durationMillis = TimeUnit.MINUTES.toMillis(durationMinutes);
            formattedDuration = formatDuration(context, durationMillis);
        }
    }

    /**
     * Whole minutes are shown below one hour, and whole hours from one hour up, with the remainder
     * dropped. For example, 45 minutes is 2,700,000 ms, which is under 3,600,000 and gives "45 "
     * plus the minutes unit. 90 minutes gives 1 hour, so it uses the singular unit, and 120
     * minutes gives "2 " plus the plural unit.
     */
    public static String formatDuration(@NonNull Context context, @NonNull Long durationMillis) {
        String durationPart;

        long aHourInMillis = TimeUnit.HOURS.toMillis(1);
        if (durationMillis < aHourInMillis) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);
            String unit = context.getString(R.string.timestamp_minutes);
            durationPart = minutes + " " + unit;
        } else {
            long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
            String unit;
            if (hours == 1) {
                unit = context.getString(R.string.timestamp_hour);
            } else {
                unit = context.getString(R.string.timestamp_hours);
            }
            durationPart = hours + " " + unit;
        }

        return durationPart;
    }

    public Integer getMinutes() {
        return durationMinutes;
    }

    @Override public String toString() {
        return formattedDuration;
    }

    /**
     * Two instances match when their labels are the same, for example two null-minute instances
     * that both show the "not selected" text.
     */
    @Override public boolean equals(Object obj) {
       return (obj instanceof Duration && obj.toString().equals(toString()));
    }
}
