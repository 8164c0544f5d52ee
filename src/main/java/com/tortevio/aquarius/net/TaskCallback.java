package com.tortevio.aquarius.net;

public interface TaskCallback {
    /**
     * Called when result is OK ({@link ServiceResult#wasSuccess()} == true)
     * and is handled by back-end.
     *
     * @param result an object representing result of {@link RequestTask}.
     */
    void onSuccess(ServiceResult result);

    /**
     * Called when result is not OK ({@link ServiceResult#wasSuccess()} == false)
     * or an error has occurred during server call.
     *
     * @param result an object representing result of {@link RequestTask}.
     */
    void onFailure(ServiceResult result);

    /**
     * Used for creating ServiceResult  from result of processing http request
     *
     * @param response result of processing http request
     * @return ServiceResult implementation that will be send to onSuccess/onFailure callbacks
     */
    ServiceResult createServiceResult(AsyncHttpResponse response);
}
