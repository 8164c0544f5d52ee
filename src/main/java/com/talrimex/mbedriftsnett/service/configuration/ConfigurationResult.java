/*
 * Wraps a marshalled Configuration so that a request callback can hand it from response conversion
 * to its success handler.
 */
package com.talrimex.mbedriftsnett.service.configuration;

import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.DefaultSuccessResult;

public class ConfigurationResult extends DefaultSuccessResult {

    private Configuration configuration;

    public ConfigurationResult(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
