/*
 * Receives a loaded configuration, or on failure the service result that describes what went
 * wrong.
 */
package com.talrimex.mbedriftsnett.service.configuration;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.domain.Configuration;

public interface ConfigurationServiceCallback {
    void onConfiguration(Configuration configuration);
    void onConfigurationFailure(ServiceResult result);
}
