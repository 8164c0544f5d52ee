/*
 * Builds a new MBRequestExecutor on every call, pairing the given config with a fresh
 * CodeMonkeyMarshaller as its response converter.
 */
package com.talrimex.mbedriftsnett.push;

import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.talrimex.mbedriftsnett.CodeMonkeyMarshaller;

public class RequestExecutorFactory {
    public static MBRequestExecutor create(HttpConnectionConfig connectionConfig) {
        return new MBRequestExecutor(connectionConfig, new CodeMonkeyMarshaller());
    }
}
