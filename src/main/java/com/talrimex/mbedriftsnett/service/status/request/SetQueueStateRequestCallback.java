/*
 * Handles a queue state change whose response is a configuration: on success, the hunt groups from
 * that configuration are passed to the listener.
 */
package com.talrimex.mbedriftsnett.service.status.request;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.status.SetQueueStateServiceCallback;

public class SetQueueStateRequestCallback extends ConfigurationResponseCallback {

    private final SetQueueStateServiceCallback callback;

    public SetQueueStateRequestCallback(ErrorHandler errorHandler, SetQueueStateServiceCallback callback) {
        super(errorHandler);
        this.callback = callback;
    }

    @Override
    protected void onConfiguration(Configuration serverResponse) {
        callback.onSuccess(serverResponse.huntGroups);
    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        // The superclass reports to the error handler only on the first failure, while the
        // listener below is told on each one.
        super.onFailure(serviceResult);
        callback.onFailure();
    }
}
