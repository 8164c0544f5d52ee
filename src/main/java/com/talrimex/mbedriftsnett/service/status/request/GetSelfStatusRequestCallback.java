/*
 * Completes the self status callback by passing a received configuration to the invoker, together
 * with the settings given at construction.
 */
package com.talrimex.mbedriftsnett.service.status.request;

import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.utils.Settings;

public class GetSelfStatusRequestCallback extends GetSelfStatusCallback {

    final private Settings settings;

    public GetSelfStatusRequestCallback(Settings settings, GetSelfStatusInvoker selfStatusInvoker, ErrorHandler errorHandler) {
        super(selfStatusInvoker, errorHandler);
        this.settings = settings;
    }

    @Override
    protected void onConfiguration(Configuration serverResponse) {
        // The settings pass through untouched here; the invoker decides what to do with them and
        // the configuration.
        selfStatusInvoker.onConfigReceived(settings, serverResponse);
    }

}
