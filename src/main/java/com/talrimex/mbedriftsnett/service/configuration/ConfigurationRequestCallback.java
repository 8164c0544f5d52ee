/*
 * Converts a configuration response into a domain Configuration and passes it to a
 * ConfigurationServiceCallback. createServiceResult marshals a TConfiguration payload into a
 * ConfigurationResult and leaves anything else to the default handling. onSuccess forwards only
 * ConfigurationResult instances, and onFailure tells the listener before the error handler.
 */
package com.talrimex.mbedriftsnett.service.configuration;

import android.content.Context;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.marshalling.ConfigurationMarshaller;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.transport.TConfiguration;

public class ConfigurationRequestCallback extends DefaultTaskCallback {

    private ConfigurationServiceCallback callback;
    private Context context;

    public ConfigurationRequestCallback(Context context, ErrorHandler errorHandler, ConfigurationServiceCallback callback) {
        super(errorHandler);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {

        ServiceResult serviceResult;

        Object result = response.getResult();
        // A null payload, or one of a different type, falls through to the default result.
        if (result != null && result instanceof TConfiguration) {
            TConfiguration tConfiguration = (TConfiguration) response.getResult();
            Configuration configuration = ConfigurationMarshaller.toConfiguration(tConfiguration);
            serviceResult = new ConfigurationResult(configuration);
        }else {
            serviceResult = super.createServiceResult(response);
        }

        return serviceResult;
    }

    @Override
    public void onSuccess(ServiceResult result) {
        // A success result of any other type is ignored, and the listener hears nothing.
        if (result instanceof ConfigurationResult) {
            callback.onConfiguration(((ConfigurationResult)result).getConfiguration());
        }
    }

    @Override
    public void onFailure(ServiceResult result) {
        // Passes the failing result itself to the listener, then lets the error handler process it
        // as well.
        callback.onConfigurationFailure(result);
        errorHandler.handleError(result);
    }
}
