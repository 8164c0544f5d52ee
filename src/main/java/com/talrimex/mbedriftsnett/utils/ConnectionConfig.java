package com.talrimex.mbedriftsnett.utils;

import com.squareup.okhttp.MediaType;
import com.talrimex.mbedriftsnett.BuildConfig;
import com.tortevio.aquarius_http.config.HttpConnectionConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Where and how the app talks to its server. The system property {@code mb.server.url} points it at another
 * server (a local stand-in); otherwise {@link BuildConfig#URL}.
 */
public class ConnectionConfig implements HttpConnectionConfig {

    static final String SERVER_URL_PROPERTY = "mb.server.url";
    private static final String HEADER_TOKEN = "MS-Token";
    private static final String HEADER_LANGUAGE = "Accept-Language";
    private static final String HEADER_ONE_NUMBER = "X-OneNumber";
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/xml; charset=ISO-8859-1");

    private final Settings settings;

    public ConnectionConfig(Settings settings) {
        this.settings = settings;
    }

    @Override
    public String getHost() {
        String host = System.getProperty(SERVER_URL_PROPERTY);
        return host != null ? host : BuildConfig.URL;
    }

    @Override
    public int getConnectTimeout() {
        return 20;
    }

    @Override
    public int getConnectionResponseTimeout() {
        return 30;
    }

    @Override
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (settings.hasToken()) {
            headers.put(HEADER_TOKEN, settings.getToken());
        }
        headers.put(HEADER_LANGUAGE, settings.getCurrentLanguageCode());
        // The one-number number the user chose on the queue screen; the server makes it the active one.
        if (settings.getActiveOneNumberNumber() != null) {
            headers.put(HEADER_ONE_NUMBER, settings.getActiveOneNumberNumber());
        }
        return headers;
    }

    @Override
    public MediaType getMediaType() {
        return MEDIA_TYPE;
    }

    @Override
    public String getUserAgent() {
        return "MBedriftsnett/" + BuildConfig.VERSION_NAME + " Android";
    }

    @Override
    public String getLogTag() {
        return "MB";
    }
}
