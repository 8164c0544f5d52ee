/*
 * Adds a failure step that tells the self status invoker after the superclass has run its
 * once-only error handling.
 */
package com.talrimex.mbedriftsnett.service.status.request;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;

abstract class GetSelfStatusCallback extends ConfigurationResponseCallback {

    protected final GetSelfStatusInvoker selfStatusInvoker;

    public GetSelfStatusCallback(GetSelfStatusInvoker selfStatusInvoker, ErrorHandler errorHandler) {
        super(errorHandler);
        this.selfStatusInvoker = selfStatusInvoker;
    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        super.onFailure(serviceResult);
        // The invoker is told on every failure, even ones the superclass no longer reports.
        selfStatusInvoker.onGetSelfStatusFailure();
    }
}
