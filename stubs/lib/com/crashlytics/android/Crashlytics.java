/*
 * Stand-in for Crashlytics (com.crashlytics.android; no registry serves it), written from its
 * callers in this app. Nothing is reported anywhere: messages and exceptions go to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Writes {@code msg} to the log with the given android.util.Log priority and tag. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag != null ? tag : TAG, msg != null ? msg : "null");
    }

    /** Writes {@code throwable} and its stack trace to the log at error level. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
