/*
 * Keeps the push registration id and the time it was saved in a private SharedPreferences file,
 * and tells callers when a new registration is needed. An entry counts as expired when its saved
 * time is older than the valid period, or when the stored id is missing or empty. Renewal is
 * driven by GoogleCloudMessageFacade, which checks isExpired and calls setRegistrationId only
 * after the backend call succeeds.
 */
package com.talrimex.mbedriftsnett.push.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class CloudMessageRegistrationIdStore {
    /**
     * 10080000 ms is 168 minutes, that is 2 hours 48 minutes.
     */
    private static final long VALID_PERIOD_MS = 10080000L;

    private static final String STORE_FILE = "cloud_message_reg_store";
    private static final String KEY_REGISTRATION_KEY = "KEY_REGISTRATION_KEY";
    private static final String KEY_LAST_UPDATE = "KEY_UPDATE_TIME";

    public static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences sp = getSharedPreferences(context);
        // The timestamp and the id are written in two separate commits, with the time first.
        updateExpireTime(context);
        sp.edit().putString(KEY_REGISTRATION_KEY, registrationId).commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(STORE_FILE, Context.MODE_PRIVATE);
    }

    private static void updateExpireTime(Context context){
        SharedPreferences sp = getSharedPreferences(context);
        Long currentTime = System.currentTimeMillis();
        sp.edit().putLong(KEY_LAST_UPDATE, currentTime).commit();
    }


    public static boolean isExpired(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String regKey = sp.getString(KEY_REGISTRATION_KEY, null);
        // Either condition forces renewal, so a fresh timestamp next to an empty id still counts
        // as expired.
        return isTimeExpired(context) || TextUtils.isEmpty(regKey);
    }

    private static boolean isTimeExpired(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // With no saved time the default is 0, so the elapsed time equals the current epoch millis
        // and the entry is expired.
        Long savedTime = sp.getLong(KEY_LAST_UPDATE, 0);

        Long currentTime = System.currentTimeMillis();
        Long elapsedTime = currentTime - savedTime;

        // If the clock moves behind the saved time, the elapsed time is negative and the entry
        // counts as valid.
        return elapsedTime > VALID_PERIOD_MS;
    }
}
