/*
 * Keeps one status message string in the private "statusPrefs" preferences behind a lazily
 * created, process-wide instance. getStatusMessage returns null until a message has been saved.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Context;
import android.content.SharedPreferences;

public class StatusMessageStore {
    private static StatusMessageStore INSTANCE;
    private static final String KEY_STATUS_MESSAGE = "KEY_STATUS_MESSAGE";

    private static final String STORAGE_FILE_NAME = "statusPrefs";
    private static final int STORAGE_MODE = Context.MODE_PRIVATE;
    private final SharedPreferences statusMessagePreferences;

    /**
     * Synchronized so two threads cannot each create an instance; the context from the first call
     * is the one kept.
     */
    public synchronized static StatusMessageStore getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new StatusMessageStore(ctx);
        }
        return INSTANCE;
    }

    private StatusMessageStore(Context ctx) {
        statusMessagePreferences = ctx.getSharedPreferences(STORAGE_FILE_NAME, STORAGE_MODE);
    }

    public void setStatusMessage(String statusMessage) {
        // apply writes to disk in the background, but getStatusMessage sees the new value at once.
        statusMessagePreferences.edit().putString(KEY_STATUS_MESSAGE, statusMessage).apply();
    }

    public String getStatusMessage() {
        return statusMessagePreferences.getString(KEY_STATUS_MESSAGE, null);
    }
}
