/*
 * Persists a single private boolean recording whether the battery-optimization dialog has been
 * shown. A lazily created singleton holds the preferences, so every caller shares the same file.
 */
package com.talrimex.mbedriftsnett.activity.login;

import android.content.Context;
import android.content.SharedPreferences;

public class BatteryOptimizationStore {

    private final SharedPreferences preferences;

    private static final String STORAGE_FILE_NAME = "optimizationPrefs";
    private static final String KEY_HAS_SHOWN_DIALOG = "KEY_HAS_SHOWN_DIALOG";

    /**
     * The first getInstance call creates this; later calls ignore their context argument.
     */
    private static BatteryOptimizationStore INSTANCE;

    private BatteryOptimizationStore(Context context) {
        preferences = context.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized BatteryOptimizationStore getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BatteryOptimizationStore(context);
        }
        return INSTANCE;
    }

    public boolean haveShownDialog() {
        // Returns false when the key is absent, as on first run or after clear.
        return preferences.getBoolean(KEY_HAS_SHOWN_DIALOG, false);
    }

    public void setDialogShown(boolean shown) {
        preferences.edit().putBoolean(KEY_HAS_SHOWN_DIALOG, shown).apply();

    }

    public void clear() {
        preferences.edit().remove(KEY_HAS_SHOWN_DIALOG).apply();
    }
}
