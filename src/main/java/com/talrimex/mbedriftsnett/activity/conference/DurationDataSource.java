/*
 * Builds the fixed list of duration choices for the conference spinner and maps a saved choice
 * back to its position. getOptions refills one list instance, and getIndex searches that same
 * list.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DurationDataSource {
    private final Context context;
    private List<Duration> durationOptions = new ArrayList<Duration>();

    public DurationDataSource(Context context) {
        this.context = context;
    }

    public List<Duration> getOptions() {
        // Clearing and refilling in place keeps the list object an adapter may already hold.
        durationOptions.clear();
        setDurationOptions();
        return durationOptions;
    }

    public int getIndex(Duration item) {
        for (int i = 0; i < durationOptions.size(); i++) {
            if (durationOptions.get(i).equals(item)) return i;
        }

        // A null item, no match, or a call before getOptions falls back to 0, the "not selected"
        // entry.
        return 0;
    }

    private void setDurationOptions() {
        // The null entry is first, so index 0 always means no duration.
        durationOptions.add(new Duration(context, null));
        durationOptions.add(new Duration(context, 15));
        durationOptions.add(new Duration(context, 30));
        durationOptions.add(new Duration(context, 45));
        durationOptions.add(new Duration(context, 60));
        durationOptions.add(new Duration(context, 120));
        durationOptions.add(new Duration(context, 180));
    }
}
