/*
 * Settings read by AsyncHttpConnection: host, URL encoding, timeouts in milliseconds, default
 * headers, user agent, logger and the Marshaller that parses reply bodies.
 */
package com.tortevio.aquarius.net;

import com.tortevio.aquarius.utils.log.LogBase;

import java.util.List;

import org.apache.http.Header;

public interface HttpConnectionConfig {
    Marshaller getMarshaller();

    String getHost();

    String getUserAgent();

    String getUrlEncoding();

    int getConnectTimeout();

    int getConnectionResponseTimeout();

    List<? extends Header> getDefaultHeaders();

    LogBase getLogger();
}
