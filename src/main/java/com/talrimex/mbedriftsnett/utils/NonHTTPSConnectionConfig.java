package com.talrimex.mbedriftsnett.utils;

public class NonHTTPSConnectionConfig extends ConnectionConfig {

    public NonHTTPSConnectionConfig(Settings settings) {
        super(settings);
    }

    public String getHost() {
        return "http://api.example";
    }
}
