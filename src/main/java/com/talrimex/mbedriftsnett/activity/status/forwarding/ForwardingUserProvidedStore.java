/*
 * Keeps the custom busy and no-reply forwarding numbers in a private SharedPreferences file,
 * shared through one lazily created instance. Getters return null until a number is set. Setters
 * use apply, so the new value is readable at once while the disk write happens in the background.
 */
package com.talrimex.mbedriftsnett.activity.status.forwarding;

import android.content.Context;
import android.content.SharedPreferences;

public class ForwardingUserProvidedStore {

    private static final String STORAGE_FILE_NAME = "forwardingUserDefinedStore";

    private static final String KEY_BUSY_NUMBER = "KEY_BUSY_NUMBER";
    private static final String KEY_NO_REPLY_NUMBER = "KEY_NO_REPLY_NUMBER";

    private static ForwardingUserProvidedStore INSTANCE;

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is the one kept.
     */
    public static synchronized ForwardingUserProvidedStore getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ForwardingUserProvidedStore(context);
        }
        return INSTANCE;
    }

    private final SharedPreferences forwardingPrefs;

    public String getUserProvidedBusyNumber() {
        return forwardingPrefs.getString(KEY_BUSY_NUMBER, null);
    }

    public void setUserProvidedBusyNumber(String busyNumber) {
        forwardingPrefs.edit().putString(KEY_BUSY_NUMBER, busyNumber).apply();
    }

    public String getUserProvidedNoReplyNumber() {
        return forwardingPrefs.getString(KEY_NO_REPLY_NUMBER, null);
    }

    public void setUserProvidedNoReplyNumber(String noReplyNumber) {
        forwardingPrefs.edit().putString(KEY_NO_REPLY_NUMBER, noReplyNumber).apply();
    }

    private ForwardingUserProvidedStore(Context context) {
        this.forwardingPrefs = context.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
    }
}
