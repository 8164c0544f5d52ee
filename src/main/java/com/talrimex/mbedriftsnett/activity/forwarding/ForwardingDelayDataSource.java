/*
 * Builds the fixed list of no-reply delays for a spinner and maps a stored delay back to its
 * position in that list. Each entry carries its seconds and a label made of the number plus a
 * localized seconds suffix. The list is built once in the constructor, so getDelays and getIndex
 * always see the same six entries.
 */
package com.talrimex.mbedriftsnett.activity.forwarding;

import android.content.Context;

import com.talrimex.mbedriftsnett.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to create a data source that can be used for populating a spinner.
 */
class ForwardingDelayDataSource {
    private Context context;
    private List<ForwardingDelay> delays;

    ForwardingDelayDataSource(Context context) {
        this.context = context;
        configure();
    }

    private void configure() {
        delays = new ArrayList<>();
        addDelays();
    }

    private void addDelays() {
        // Produces six entries: 10, 20, 30, 40, 50 and 60 seconds.
        for (int i = 10;i <= 60;i += 10) {
            ForwardingDelay delay = new ForwardingDelay();
            delay.delay = i;
            delay.text = i + " " + context.getString(R.string.common_sec_short);
            delays.add(delay);
        }
    }

    List<ForwardingDelay> getDelays() {
        return delays;
    }

    public int getIndex(int selectedDelay) {
        for (int i = 0; i < delays.size(); i++) {
            if (delays.get(i).delay == selectedDelay) {
                return i;
            }
        }

        // A delay not in the list, such as 25 or 0, falls back to index 0, the 10-second entry.
        return 0;
    }
}
