/*
 * Connects DefaultTaskCallback to a CallForwardingCallBack and drops the ServiceResult on success.
 * On failure the listener is told first, and then the inherited errorHandler receives the result.
 */
package com.talrimex.mbedriftsnett.service.callforwarding;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;

public class CallForwardingRequestCallBack extends DefaultTaskCallback {

    private CallForwardingCallBack callBack;

    public CallForwardingRequestCallBack(ErrorHandler errorHandler, CallForwardingCallBack callBack) {
        super(errorHandler);
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(ServiceResult result) {
        callBack.onSuccess();
    }

    @Override
    public void onFailure(ServiceResult result) {
        callBack.onFailure();
        // Runs after the listener, so any reaction from the errorHandler follows it.
        errorHandler.handleError(result);
    }
}
