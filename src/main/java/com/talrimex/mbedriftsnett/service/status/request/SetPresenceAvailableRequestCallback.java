/*
 * Reports the outcome of a set-presence-available request to the listener as a plain success or
 * failure, ignoring the result contents.
 */
package com.talrimex.mbedriftsnett.service.status.request;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.service.status.SetPresenceServiceCallback;

public class SetPresenceAvailableRequestCallback extends DefaultTaskCallback {

    private final SetPresenceServiceCallback callback;

    public SetPresenceAvailableRequestCallback(ErrorHandler errorHandler, SetPresenceServiceCallback callback) {
        super(errorHandler);
        this.callback = callback;
    }


    @Override
    public void onSuccess(ServiceResult serviceResult) {
        callback.onSuccess();
    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        // A failure goes only to the listener; the error handler given to the constructor is not
        // called here.
        callback.onFailure();
    }
}
