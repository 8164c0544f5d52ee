/*
 * Runs doInBackground on its own thread, then posts onPostExecute or onCancelled to the Handler
 * created in the constructor, so it must be constructed on a thread with a Looper, such as the
 * main thread. execute stores the params and starts the thread, so it works once per object;
 * Thread.start throws if called again. cancel only sets a flag: the background work still runs to
 * the end, and the flag just picks which callback runs.
 */
package com.tortevio.aquarius.utils;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Like AsyncTask when no progress updates are needed, but runs on its own thread
 *  whose priority is given by getThrottle().
 */
public abstract class ThrottledAsyncTask<Params, Progress, Result> extends Thread {
    /**
     * Shared across all instances to number thread names #1, #2 and so on.
     */
    private static final AtomicInteger count = new AtomicInteger(1);
    private final Handler handler = new Handler();
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    private Params[] params;
    private Result result;

    private Runnable onPostExecute = new Runnable() {
        @Override
        public void run() {
            onPostExecute(result);
        }
    };

    private Runnable onCancelled = new Runnable() {
        @Override
        public void run() {
            onCancelled(result);
        }
    };

    public ThrottledAsyncTask() {
        super("ThrottledAsyncTask #" + count.getAndIncrement());
        // getThrottle must return a value from MIN_PRIORITY to MAX_PRIORITY, or setPriority throws
        // IllegalArgumentException.
        setPriority(getThrottle());
    }

    public void execute(Params... params) {
        this.params = params;
        start();
    }

    @Override
    public void run() {
        result = doInBackground(params);
        // The flag is read only after doInBackground returns, so a cancel at any point before this
        // line selects onCancelled.
        if (!isCancelled()) {
            handler.post(onPostExecute);
        } else {
            handler.post(onCancelled);
        }
    }

    public void cancel() {
        cancelled.set(true);
    }

    private boolean isCancelled() {
        return cancelled.get();
    }

    protected int getThrottle() {
        return Thread.NORM_PRIORITY;
    }

    protected abstract Result doInBackground(Params... p);

    protected void onPostExecute(Result result) {}

    protected void onCancelled(Result result) {}
}
