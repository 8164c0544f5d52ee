/*
 * Starts an AsyncTask on the shared thread pool, so it runs in parallel rather than on the serial
 * default executor, and returns the same task.
 */
package com.talrimex.mbedriftsnett.utils;

import android.os.AsyncTask;

public class TaskExecutor {

    /**
     * Runs AsyncTask on <code>THREAD_POOL_EXECUTOR</code>.
     */
    public static AsyncTask threadPoolExecute(AsyncTask task) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
