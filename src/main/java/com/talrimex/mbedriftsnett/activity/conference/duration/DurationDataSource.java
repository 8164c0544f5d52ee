/*
 * Supplies the fixed list of duration choices for a picker, starting with the "not selected" entry
 * and followed by six minute counts from 15 to 180. The list is rebuilt on every options call, and
 * the index lookup searches whatever the list last held.
 */
package com.talrimex.mbedriftsnett.activity.conference.duration;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DurationDataSource {

    /**
     * Returned as-is to callers, so each later call to getOptions empties and refills the very
     * list they hold.
     */
    private List<Duration> durationOptions = new ArrayList<>();
    private final Context context;

    public DurationDataSource(Context context) {
        this.context = context;
    }

    public List<Duration> getOptions() {
        durationOptions.clear();
        setDurationOptions();
        return durationOptions;
    }

    /**
     * Finds the position by label equality. It only sees entries after getOptions has filled the
     * list, and it falls back to 0, the "not selected" entry, when nothing matches.
     */
    public int getIndex(Duration duration) {
        for (int i = 0; i < durationOptions.size(); i++) {
            if (durationOptions.get(i).equals(duration)) {
                return i;
            }
        }
        return 0;
    }

    private void setDurationOptions() {
        durationOptions.add(new Duration(context, null)); // "not selected" option
        durationOptions.add(new Duration(context, 15));
        durationOptions.add(new Duration(context, 30));
        durationOptions.add(new Duration(context, 45));
        durationOptions.add(new Duration(context, 60));
        durationOptions.add(new Duration(context, 120));
        durationOptions.add(new Duration(context, 180));
    }
}
