/*
 * Localizes the serial and parallel one-number modes and decides whether the twin setting is
 * shown.
 */
package com.talrimex.mbedriftsnett.fragment.settings;

import android.content.Context;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;

import java.util.HashMap;
import java.util.Map;

public class OneNumberHelper {
    public static Map<OneNumberMode, String> getLocalizedOneNumberModes(Context context) {
        // This is a HashMap, so the iteration order of the two entries is not fixed.
        Map<OneNumberMode, String> oneNumberModes = new HashMap<>();
        oneNumberModes.put(OneNumberMode.SERIAL, context.getString(R.string.onenumbermode_serial));
        oneNumberModes.put(OneNumberMode.PARALLEL, context.getString(R.string.onenumbermode_paralell));
        return oneNumberModes;
    }

    public static String getLocalizedOneNumberMode(Context context, OneNumberMode mode) {
        // A null mode throws from the switch, and any mode other than SERIAL or PARALLEL gives
        // null.
        switch (mode) {
            case SERIAL:
                return context.getString(R.string.onenumbermode_serial);
            case PARALLEL:
                return context.getString(R.string.onenumbermode_paralell);
            default:
                return null;
        }
    }

    /**
     * The setting is shown only when there is more than one one-number number; a list of size 1,
     * an empty list, a null list or a null configuration all give false.
     */
    public static boolean shouldDisplayTwinSetting(Configuration configuration) {
        return (configuration != null &&
                (configuration.oneNumberNumbers != null)
                && configuration.oneNumberNumbers.size() > 1);
    }
}
