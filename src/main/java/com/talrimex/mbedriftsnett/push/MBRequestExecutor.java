/*
 * Adapts the library's request executor to this backend in two ways. First, checkForServiceError
 * turns a TErrorResponse into a typed exception. Second, getUrl builds request URLs from the
 * configured host, the request path and ISO-8859-1 encoded parameters. Host and path are joined by
 * a slash after trimming one surplus slash from each side. Parameters follow either "?" or "&",
 * depending on whether the URL already has a query.
 */
package com.talrimex.mbedriftsnett.push;

import com.tortevio.aquarius_http.RequestExecutorImpl;
import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.request.Request;
import com.tortevio.aquarius_http.request.RequestParam;
import com.tortevio.aquarius_http.response.ResponseStreamConverter;
import com.squareup.okhttp.HttpUrl;
import com.talrimex.mbedriftsnett.transport.TErrorResponse;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

public class MBRequestExecutor extends RequestExecutorImpl {
    /**
     * URLEncoder uses this charset, so a non-ASCII character becomes its single-byte escape; for
     * example, "ø" becomes %F8.
     */
    private static final String URI_CHARSET = "ISO-8859-1";

    /**
     * Kept here because getUrl needs the host; the same object is also given to the superclass.
     */
    private final HttpConnectionConfig connectionConfig;

    public MBRequestExecutor(HttpConnectionConfig connectionConfig, ResponseStreamConverter responseStreamConverter) {
        super(connectionConfig, responseStreamConverter);
        this.connectionConfig = connectionConfig;
    }

    @Override
    public void checkForServiceError(Object responseObject) throws RequestExecutorException {
        // Non-error responses, including null, pass through without an exception.
        if (responseObject instanceof TErrorResponse) {
            TErrorResponse errorResponse = ((TErrorResponse) responseObject);
            // Codes are compared case-sensitively: ACTIVATION_REQUIRED becomes the library's
            // UnauthorizedException and SERVICE_UNAVAILABLE becomes ServiceUnavailableException,
            // both without a message.
            if ("ACTIVATION_REQUIRED".equals(errorResponse.code)) {
                throw new UnauthorizedException(null);
            }
            if ("SERVICE_UNAVAILABLE".equals(errorResponse.code)) {
                throw new ServiceUnavailableException(null);
            }
            // Any other code, including null, is thrown with both the code and the server's
            // message kept.
            throw new ErrorResponseException(errorResponse.code, errorResponse.message);
        }
    }

    /**
     * Overload that passes null as the second argument of the library's execute, for callers such
     * as CallForwardingService that supply no class.
     */
    public Object execute(Request request) throws RequestExecutorException {
        return super.execute(request, null);
    }

    @Override
    protected HttpUrl getUrl(Request request) {
        String uri = stripTrailingSlash(connectionConfig.getHost()) + "/"
                + stripLeadingSlash(request.getPath());
        if (request.getParams() != null && !request.getParams().isEmpty()) {
            uri = uri + sep(uri) + encode(request.getParams());
        }
        // URI.create throws IllegalArgumentException if the assembled string is not a valid URI.
        return HttpUrl.get(URI.create(uri));
    }


    /**
     * Removes only one trailing slash; "h//" becomes "h/".
     */
    private static String stripTrailingSlash(final String uri) {
        if (uri != null && uri.endsWith("/")) {
            return uri.substring(0, uri.length() - 1);
        }
        return uri;
    }

    private static String stripLeadingSlash(final String path) {
        // A path that is exactly "/" is kept as is; only paths with content after the slash lose
        // it.
        if (path != null && path.startsWith("/") && path.length() > 1) {
            return path.substring(1);
        }
        return path;
    }

    private static String sep(final String uri) {
        // Checks the whole assembled string, host included, for an existing query.
        return uri.contains("?") ? "&" : "?";
    }

    private static String encode(final List<RequestParam> params) {
        // Joins key=value pairs with "&" in list order; duplicate keys are all kept.
        String result = "";
        for (final RequestParam param : params) {
            String encodedParam = encode(param.getKey()) + "=" + encode(param.getValue());
            if (result.length() == 0) {
                result = encodedParam;
            } else {
                result = result + "&" + encodedParam;
            }
        }

        return result;
    }

    private static String encode(final String uri) {
        try {
            // A null key or value encodes as an empty string, so a null value gives "key="; spaces
            // become "+" under form encoding.
            return uri != null ? URLEncoder.encode(uri, URI_CHARSET) : "";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
