package com.tortevio.aquarius_http.config;

import com.squareup.okhttp.MediaType;

import java.util.Map;

/**
 * Configuration for the current environment
 */
public interface HttpConnectionConfig {

    /**
     * @return Remote Server's full hostname such as http(s)://host.example:port/ with optional trailing slash
     */
    String getHost();

    /**
     * @return Timeout in seconds used when attempting to establish a connection.
     */
    int getConnectTimeout();

    /**
     * @return Timeout in seconds used when reading the response.
     */
    int getConnectionResponseTimeout();

    /**
     * @return Map of default headers which are always set.
     */
    Map<String, String> getDefaultHeaders();

    /**
     * @return Media type that is used by default on requests.
     */
    MediaType getMediaType();

    /**
     * @return String that labels the user agent to the server.
     */
    String getUserAgent();

    /**
     * @return String tag to use for logging.
     */
    String getLogTag();
}
