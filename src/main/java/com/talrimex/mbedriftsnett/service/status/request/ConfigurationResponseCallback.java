/*
 * Shared base for requests whose response is a configuration. createServiceResult marshals a
 * TConfiguration into a ConfigurationResult, and onSuccess unwraps it and passes the Configuration
 * to the subclass's onConfiguration. Failures reach the error handler at most once per callback
 * instance, however often onFailure runs.
 */
package com.talrimex.mbedriftsnett.service.status.request;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.marshalling.ConfigurationMarshaller;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationResult;
import com.talrimex.mbedriftsnett.transport.TConfiguration;
import com.talrimex.mbedriftsnett.utils.Log;

abstract class ConfigurationResponseCallback extends DefaultTaskCallback {

    private static final Log logger = new Log();
    /**
     * Set on the first failure and never reset, so a reused instance reports later failures only
     * to subclass code, not to the error handler.
     */
    private boolean calledErrorHandler;

    public ConfigurationResponseCallback(ErrorHandler errorHandler) {
        super(errorHandler);
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        ServiceResult result;
        Object transportResult = response.getResult();
        // Any other payload, or none, is left to the superclass to turn into a result.
        if (transportResult != null && transportResult instanceof TConfiguration) {
            TConfiguration tConfiguration = (TConfiguration) response.getResult();
            Configuration configuration = ConfigurationMarshaller.toConfiguration(tConfiguration);
            result = new ConfigurationResult(configuration);
        } else {
            result = super.createServiceResult(response);
        }
        return result;
    }

    @Override
    public void onSuccess(ServiceResult serviceResult) {
        logger.d("onRequestSuccess:getSelfStatus");
        // The cast assumes the result came from createServiceResult above; any other type throws
        // ClassCastException.
        Configuration serverResponse = ((ConfigurationResult) serviceResult).getConfiguration();
        onConfiguration(serverResponse);

    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        if (!calledErrorHandler) {
            calledErrorHandler = true;
            errorHandler.handleError(serviceResult);
        }
    }

    protected abstract void onConfiguration(Configuration serverResponse);
}
