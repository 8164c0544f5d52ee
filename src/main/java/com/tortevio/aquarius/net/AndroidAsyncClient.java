/*
 * Builds request handles that run a Request on a background task with this client's connection
 * config, and exposes the error handler given at construction. create only builds the handle,
 * while execute builds it and starts it at once.
 */
package com.tortevio.aquarius.net;

public class AndroidAsyncClient implements AsyncClient {
    private final HttpConnectionConfig connectionConfig;
    private final ErrorHandler errorHandler;

    public AndroidAsyncClient(HttpConnectionConfig connectionConfig, ErrorHandler errorHandler) {
        this.connectionConfig = connectionConfig;
        this.errorHandler = errorHandler;
    }

    @Override
    public AsyncRequest create(Request request, TaskCallback taskCallback) {
        return create(request, taskCallback, connectionConfig);
    }

    @Override
    public AsyncRequest execute(Request request, TaskCallback taskCallback) {
        AsyncRequest requestTask = create(request, taskCallback, connectionConfig);
        requestTask.start();
        return requestTask;
    }

    /**
     * Every handle receives the config held by this client; the parameter shadows the field and is
     * always passed that same value.
     */
    private AsyncRequest create(Request request, TaskCallback taskCallback, HttpConnectionConfig connectionConfig) {
        return new AndroidAsyncRequest(request, taskCallback, connectionConfig);
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
