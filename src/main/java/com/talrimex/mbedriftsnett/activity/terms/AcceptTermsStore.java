/*
 * Process-wide singleton that keeps a single flag, whether the terms were accepted, in a private
 * SharedPreferences file named termsPrefs.
 */
package com.talrimex.mbedriftsnett.activity.terms;

import android.content.Context;
import android.content.SharedPreferences;

public class AcceptTermsStore {

    private final SharedPreferences termsPreferences;
    private static AcceptTermsStore INSTANCE = null;
    private static final String KEY_HAS_ACCEPTED_TERMS = "KEY_HAS_ACCEPTED_TERMS";
    private static final String STORAGE_FILE_NAME = "termsPrefs";

    /**
     * Synchronized so that calls racing on first use create only one instance; after that, the
     * context argument is ignored.
     */
    public static synchronized AcceptTermsStore getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AcceptTermsStore(context);
        }
        return INSTANCE;
    }

    public boolean hasAcceptedTerms() {
        // Returns false when nothing has been stored yet, or after clear.
        return termsPreferences.getBoolean(KEY_HAS_ACCEPTED_TERMS, false);
    }

    public void setTermsAccepted(boolean accepted) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        termsPreferences.edit().putBoolean(KEY_HAS_ACCEPTED_TERMS, accepted).apply();
    }

    private AcceptTermsStore(Context context) {
        termsPreferences = context.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void clear() {
        termsPreferences.edit().remove(KEY_HAS_ACCEPTED_TERMS).apply();
    }
}
