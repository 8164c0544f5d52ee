/*
 * Downloads all configuration settings with a GET and converts the transport object into a domain
 * Configuration. It stores that object through ConfigurationPersistor before returning it. Each
 * call builds its own request executor from the settings singleton, so no connection object is
 * kept between calls.
 */
package com.talrimex.mbedriftsnett.service.configuration;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.marshalling.ConfigurationMarshaller;
import com.talrimex.mbedriftsnett.push.MBRequestExecutor;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TConfiguration;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;

public class ConfigurationService {

    private static final String PATH_CONFIGURATION = "rest/phase2/configuration/all-settings";
    private Context context;

    public ConfigurationService(Context context) {
        this.context = context;
    }

    /**
     * If the request, the cast or the conversion throws, storeConfiguration is never reached, so
     * whatever was persisted before stays untouched.
     */
    public Configuration getConfiguration() throws RequestExecutorException {
        Request request = createConfigurationRequest();
        MBRequestExecutor requestExecutor = RequestExecutorFactory.create(new ConnectionConfig(AndroidSettings.getInstance(context)));
        TConfiguration transport = (TConfiguration) requestExecutor.execute(request);
        Configuration configuration = ConfigurationMarshaller.toConfiguration(transport);
        // The configuration is persisted before it is returned, so the stored copy matches what
        // the caller receives.
        ConfigurationPersistor.INSTANCE.storeConfiguration(context, configuration);
        return configuration;
    }

    private Request createConfigurationRequest() {
        return RequestUtils.createGetRequest(PATH_CONFIGURATION);
    }
}
