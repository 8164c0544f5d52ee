/*
 * Sends one Request over HTTP with the Apache client and turns the reply into an
 * AsyncHttpResponse. sendRequest builds the request through RequestFactory, adds gzip and default
 * headers, executes it, accepts only status 200 or 204, unzips gzip bodies and unmarshals the body
 * with the configured Marshaller. Every IOException, including status, forced-update, content-type
 * and unmarshal errors, is caught and recorded as a CommunicationError with a FAILURE code rather
 * than thrown. Each call creates its own client and connection manager and shuts them down when it
 * ends, so no connections are shared between calls.
 */
package com.tortevio.aquarius.net;

import android.text.TextUtils;

import com.tortevio.aquarius.utils.log.LogBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * This class purpose is to perform WebService request which has been build
 * by {@link RequestFactory}.
 */
public class AsyncHttpConnection {

    /**
     * Counter shared by all instances; each connection takes the next number as a tag that tells
     * its log lines apart.
     */
    private static final AtomicInteger INSTANCE_COUNT = new AtomicInteger();
    /**
     * Passed to the client as its socket buffer size in bytes: 8 * 1024 = 8192.
     */
    private int socketBufferSize = 8 * 1024;
    private final int instance;
    private final HttpConnectionConfig config;
    private final LogBase logger;
    /**
     * When true, a successful reply must carry a Content-Type matching the request's, or the call
     * fails.
     */
    private final boolean validateContentType;

    public AsyncHttpConnection(HttpConnectionConfig config, boolean validateContentType) {
        this.instance = INSTANCE_COUNT.getAndIncrement();
        this.config = config;
        this.logger = config.getLogger();
        this.validateContentType = validateContentType;
    }

    public AsyncHttpResponse sendRequest(Request request) {
        HttpRequestBase httpRequest = createRequest(request);
        return sendHttpRequest(httpRequest);
    }

    private HttpRequestBase createRequest(Request request) {
        HttpRequestBase httpRequest = RequestFactory.getInstance().createRequest(
                config.getHost(), config.getUrlEncoding(), request);
        // Set after the factory copied the Request's headers, so it replaces any Accept-Encoding
        // the Request supplied; handleOkContent unzips when the reply declares gzip.
        httpRequest.setHeader("Accept-Encoding", "gzip");

        List<? extends Header> extraHeaders = config.getDefaultHeaders();
        for (Header extraHeader : extraHeaders) {
            // Default headers only fill gaps: a default Accept is skipped if the Request already
            // set Accept, and a default Accept-Encoding is always skipped.
            if (headerNotAlreadyExists(extraHeader, httpRequest)) {
                httpRequest.setHeader(extraHeader);
            }
        }
        return httpRequest;
    }

    private boolean headerNotAlreadyExists(Header header, HttpRequestBase httpRequest) {
        Header[] headers = httpRequest.getHeaders(header.getName());
        // Matching is by name only; a header with any value counts as present.
        return headers.length < 1;
    }

    private AsyncHttpResponse sendHttpRequest(HttpRequestBase httpRequest) {
        logger.d(instance + ": Requesting: " + httpRequest.getURI().toString());
        final HttpClient httpClient = createHttpClient();

        final AsyncHttpResponse resolver = new AsyncHttpResponse();
        // Starts as FAILURE; only reaching the end of the try block without an exception switches
        // it to SUCCESS.
        resolver.setCode(HttpResponseCode.FAILURE);
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpRequest);
            // Throws for any status other than 200 or 204, so the lines below run only for those
            // two codes.
            handleResponse(resolver, httpResponse);

            if (validateContentType) {
                // Runs after the body has been unmarshalled, so the result is already set if this
                // check fails.
                validateContentType(httpRequest, httpResponse);
            }
            resolver.setHeaders(httpResponse.getAllHeaders());

            resolver.setCode(HttpResponseCode.SUCCESS);
        }
        catch (IOException error) {
            logger.e(instance + ": CommunicationError: ", error);
            resolver.setError(new CommunicationError(error));
            // The content-type check is the one failure raised after handleOkContent stored a
            // result, so that parsed result is cleared here.
            if(error instanceof UnexpectedResponseException) {
                resolver.setResult(null);
            }
        }
        finally {
            // Runs on success and on failure: drains the entity so its stream is released, then
            // shuts down this call's own connection manager. httpResponse stays null if execute
            // threw, and consumeContent skips it.
            consumeContent(httpResponse);
            httpClient.getConnectionManager().shutdown();
        }

        return resolver;
    }

    /**
     * Validates if response content type matches requested content type
     */
    private void validateContentType(HttpRequestBase httpRequest, HttpResponse httpResponse) throws UnexpectedResponseException {
        Header requestContentHeader = httpRequest.getFirstHeader("Content-Type");
        Header responseContentHeader = httpResponse.getFirstHeader("Content-Type");
        // Fails whenever the reply's Content-Type is absent or empty, even if the request sent
        // none; the mismatch test runs only when the request set one.
        if (!responseContentTypeIsPresent(responseContentHeader) ||
                contentTypeMismatch(requestContentHeader, responseContentHeader)) {
            // When the first test failed because the header was absent, the message ends in
            // 'null'.
            String errorContentTypeValue = responseContentHeader != null ? responseContentHeader.getValue() : null;
            throw new UnexpectedResponseException("Received response with unexpected Content-Type: " + errorContentTypeValue);
        }
    }

    private boolean responseContentTypeIsPresent(Header responseContentTypeHeader) {
        return responseContentTypeHeader != null && !TextUtils.isEmpty(responseContentTypeHeader.getValue());
    }

    private boolean contentTypeMismatch(Header requestHeader, Header responseHeader) {
        // Substring test: request 'application/json; charset=UTF-8' accepts response
        // 'application/json', but request 'application/json' rejects response 'application/json;
        // charset=UTF-8'. responseHeader is non-null here because the presence test ran first.
        return requestHeader != null && !requestHeader.getValue().contains(responseHeader.getValue());
    }


    private void consumeContent(HttpResponse response) {
        if (response != null && response.getEntity() != null) {
            try {
                // Reads and discards the rest of the body; a failure here is only logged so it
                // cannot replace the call's outcome.
                response.getEntity().consumeContent();
            }
            catch (IOException e) {
                logger.w(instance + ": cannot consume http content", e);
            }
        }
    }

    private void handleResponse(AsyncHttpResponse resolver, HttpResponse response) throws IOException {
        final int responseCode = response.getStatusLine().getStatusCode();
        logger.d(instance + ": Got response code: " + responseCode);
        switch (responseCode) {
            // A 204 reply usually has no entity, and then handleOk leaves the result null while
            // the call still succeeds.
            case HttpStatus.SC_OK:
            case HttpStatus.SC_NO_CONTENT:
                handleOk(resolver, response);
                break;
            default:
                // Every other status fails, including 3xx since redirects are disabled; an
                // X-Client-Upgrade value of 'force', in any case, turns the failure into
                // ForcedUpdateException.
                if (isForcedUpdate(response)) {
                    throw new ForcedUpdateException();
                }
                throw new HttpInvalidStatusCodeException(responseCode);
        }
    }

    private boolean isForcedUpdate(HttpResponse response) {
        Header upgradeHeader = response.getFirstHeader("X-Client-Upgrade");
        return upgradeHeader != null && "force".equalsIgnoreCase(upgradeHeader.getValue());
    }

    private void handleOk(AsyncHttpResponse resolver, HttpResponse response) throws IOException {
        final HttpEntity responseEntity = response.getEntity();
        // With no entity the result stays null.
        if (responseEntity != null) {
            handleOkContent(resolver, response, responseEntity);
        }
    }

    private void handleOkContent(AsyncHttpResponse resolver, HttpResponse response, HttpEntity responseEntity) throws IOException {
        InputStream inputStream;
        // The server may ignore the gzip request, so the body is unwrapped only when the reply's
        // Content-Encoding says gzip.
        if (isZipped(response)) {
            inputStream = new GZIPInputStream(responseEntity.getContent());
        } else {
            inputStream = responseEntity.getContent();
        }

        // An UnmarshalException is an IOException, so a parse failure ends in sendHttpRequest's
        // catch as a CommunicationError.
        final Object result = config.getMarshaller().unmarshal(inputStream);
        resolver.setResult(result);
    }

    protected boolean isZipped(HttpMessage message) {
        // Each Content-Encoding header is checked, so gzip counts among several headers; the
        // comparison is whole-value and case-insensitive, so 'GZIP' matches but 'gzip, deflate' in
        // one header does not.
        if (message.containsHeader("Content-Encoding")) {
            Header[] headers = message.getHeaders("Content-Encoding");
            for (Header header : headers) {
                if ("gzip".compareToIgnoreCase(header.getValue()) == 0) {
                    return true;
                }

            }
        }
        return false;
    }

    private HttpClient createHttpClient() {

        HttpParams params = new BasicHttpParams();
        // Stale-connection checking is off; each client here sends one request and is then shut
        // down.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, config.getConnectTimeout());
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, config.getConnectionResponseTimeout());
        HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);

        //Do not perform moved request.
        HttpClientParams.setRedirecting(params, false);

        // Set the specified user agent and register standard protocols.
        HttpProtocolParams.setUserAgent(params, config.getUserAgent());
        logger.d("User agent:" + config.getUserAgent());
        // Only the http scheme, on default port 80, is registered with this client.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // A new thread-safe manager per client; sendHttpRequest shuts it down in its finally
        // block.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }
}
