/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm; no registry serves it), written
 * from its callers in this app (push/generic/GoogleCloudMessageFacade). No Google service is
 * contacted: register returns a registration id made from the sender ids and a random id created
 * once per install and kept in the app's SharedPreferences, so it stays the same for one install.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_INSTALL_ID = "install_id";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new GoogleCloudMessaging(application != null ? application : context);
        }
        return instance;
    }

    /**
     * Returns the registration id for these sender ids: "&lt;sender ids joined by ','&gt;:&lt;install id&gt;".
     *
     * @throws IOException when no (non-empty) sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id given");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().isEmpty()) {
                throw new IOException("Empty sender id");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId.trim());
        }
        return senders + ":" + installId();
    }

    private synchronized String installId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALL_ID, id).commit();
        }
        return id;
    }
}
