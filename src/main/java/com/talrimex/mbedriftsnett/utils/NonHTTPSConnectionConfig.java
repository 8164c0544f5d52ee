/*
 * Connection settings whose host comes from a system property, with a fixed plain-HTTP address
 * used when that property is unset.
 */
package com.talrimex.mbedriftsnett.utils;

public class NonHTTPSConnectionConfig extends ConnectionConfig {

    public NonHTTPSConnectionConfig(Settings settings) {
        super(settings);
    }

    public String getHost() {
        String host = System.getProperty(SERVER_URL_PROPERTY);
        return host != null ? host : "http://api.example";
    }
}
