/*
 * Passes debug, info, warning and error messages, with or without a Throwable, to android.util.Log
 * under the tag from getLogTag(), which is asked for again on every call; a subclass supplies only
 * that tag.
 */
package com.tortevio.aquarius.utils.log;

import android.util.Log;

/**
 * Logging under the tag a subclass gives.
 */
public abstract class LogBase {

    public abstract String getLogTag();

    public void d(String msg) {
        Log.d(getLogTag(), msg);
    }

    public void d(String msg, Throwable t) {
        Log.d(getLogTag(), msg, t);
    }

    public void i(String msg) {
        Log.i(getLogTag(), msg);
    }

    public void w(String msg) {
        Log.w(getLogTag(), msg);
    }

    public void w(String msg, Throwable t) {
        Log.w(getLogTag(), msg, t);
    }

    public void e(String msg) {
        Log.e(getLogTag(), msg);
    }

    public void e(String msg, Throwable t) {
        Log.e(getLogTag(), msg, t);
    }
}
