/*
 * Holds app-wide constants: the API base URL, a messaging project id, version strings and an SMS
 * gateway number; only DEBUG can be changed.
 */
package com.talrimex.mbedriftsnett.utils;

public class Constants {

    public static boolean DEBUG = false;
    public static final String BASE_URL = "http://api.example";
    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    public static final String VERSION = "2.2";
    public static final String VERSION_TAG = "RELEASE-74-PROD";
    public static final String TRANSFER_SMS_GATEWAY = "19982";

    public Constants() {
    }
}
