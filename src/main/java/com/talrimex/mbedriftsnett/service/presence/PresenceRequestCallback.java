/*
 * Converts a contact presence response into a PresenceResult and hands its presence map to the
 * listener. A failure also reaches the listener, as a null map, before the error handler sees the
 * result.
 */
package com.talrimex.mbedriftsnett.service.presence;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.transport.TContactPresences;

public class PresenceRequestCallback extends DefaultTaskCallback {

    private PresenceServiceCallback callback;

    public PresenceRequestCallback(ErrorHandler errorHandler, PresenceServiceCallback callback) {
        super(errorHandler);
        this.callback = callback;
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        // Only TContactPresences payloads become a PresenceResult; anything else is left to the
        // superclass.
        if ((response.getResult() instanceof TContactPresences)) {
            return new PresenceResult((TContactPresences) response.getResult());
        } else {
            return super.createServiceResult(response);
        }
    }

    @Override
    public void onSuccess(ServiceResult serviceResult) {
        PresenceResult result = (PresenceResult) serviceResult;
        callback.onContactPresences(result.getPresenceMap());
    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        // Null stands for failure, so listeners must check for it before reading the map.
        callback.onContactPresences(null);
        this.errorHandler.handleError(serviceResult);
    }
}
