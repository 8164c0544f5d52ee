/*
 * Wraps one Request and a RequestTask built with content-type validation off; start hands the
 * request to the task and stop cancels it, allowing its thread to be interrupted.
 */
package com.tortevio.aquarius.net;

public class AndroidAsyncRequest implements AsyncRequest {

    private final Request request;
    private final RequestTask task;

    public AndroidAsyncRequest(Request request, TaskCallback taskCallback, HttpConnectionConfig connectionConfig) {
        this.request = request;
        this.task = new RequestTask(taskCallback, connectionConfig, false);
    }

    @Override
    public void start() {
        // An AsyncTask runs only once, so start may be called once per handle.
        task.execute(request);
    }

    @Override
    public void stop() {
        task.cancel(true);
    }
}
