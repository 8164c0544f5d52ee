/*
 * Runs a Request over one shared Apache HttpClient and turns the HTTP response into a converted
 * object or a specific RequestExecutorException. execute builds the HTTP request from the config
 * and RequestFactory, logs it and sends it, then lets subclasses read the headers. On success it
 * passes a gzip-aware content stream to the converter and hands the result to the subclass's
 * checkForServiceError; on a failing status it maps the status to an exception type. The client,
 * config and converter are set once in the constructor and shared by every call, and each response
 * entity is consumed in a finally block.
 */
package com.tortevio.aquarius.net.evo;

import com.tortevio.aquarius.net.HttpConnectionConfig;
import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.RequestFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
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
 * Abstract base class for request executors, implements common request functionality.
 */
public abstract class RequestExecutorImpl implements RequestExecutor {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Integer.MAX_VALUE milliseconds is roughly 24.8 days, so reads wait almost indefinitely; only
     * connecting is bounded, by the config's connect timeout.
     */
    private static final int SO_TIMEOUT = Integer.MAX_VALUE;

    private final HttpClient client;
    private final HttpConnectionConfig config;
    private final ResponseStreamConverter converter;

    public RequestExecutorImpl(HttpConnectionConfig config,
                               ResponseStreamConverter converter) {
        // createHttpClient is static and reads only its argument, so it can run before the fields
        // are assigned; config must be non-null here.
        this.client = createHttpClient(config);
        this.config = config;
        this.converter = converter;
    }

    /**
     * @param config the config to base the http client settings on
     * @return the HTTP client to prepare
     */
    private static HttpClient createHttpClient(HttpConnectionConfig config) {

        HttpParams params = new BasicHttpParams();
        // The library does not check a pooled connection for staleness before each request, so a
        // failure on a reused, server-closed connection surfaces from client.execute and is
        // wrapped by execute.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, config.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, BUFFER_SIZE);
        // With redirects off, a 3xx status reaches checkForHttpError and becomes an
        // InvalidResponseException, unless the forced-upgrade header is present.
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, config.getUserAgent());

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // Only plain http on port 80 is registered, so requests using any other scheme have no
        // socket factory.
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // The thread-safe manager lets several threads call execute on the same client at once.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }

    /**
     * Gives the method name and full URI, used in the debug log and in the message of wrapped
     * exceptions.
     */
    private static String infoForRequest(HttpUriRequest httpRequest) {
        return MessageFormat.format("{0} towards: {1}", httpRequest.getMethod(), httpRequest.getURI().toString());
    }

    private static InputStream createReadableStream(HttpResponse response) throws IOException {
        InputStream responseStream = response.getEntity().getContent();
        // A null content stream is returned unwrapped. The GZIPInputStream constructor reads the
        // gzip header and can throw IOException, which execute wraps.
        if (isZipped(response) && responseStream != null) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }

    private static boolean isZipped(HttpMessage httpMessage) {
        if (httpMessage.containsHeader("Content-Encoding")) {
            Header[] headers = httpMessage.getHeaders("Content-Encoding");
            for (Header header : headers) {
                // Each header value is compared whole, ignoring case, so "GZIP" matches but "gzip,
                // br" does not.
                if ("gzip".compareToIgnoreCase(header.getValue()) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void finish(HttpResponse response) throws IOException {
        if (response.getEntity() != null) {
            // Consuming the content releases the connection back to the manager for reuse; nothing
            // is consumed when there is no entity.
            response.getEntity().consumeContent();
        }
    }

    @Override
    public Object execute(Request request, Type type) throws RequestExecutorException {
        Object result = null;
        final HttpUriRequest httpRequest = toHttpRequest(request);
        printRequest(httpRequest);
        HttpResponse response = null;
        try {
            response = client.execute(httpRequest);
            printResponse(response);
            extractHeaders(response);
            // Cases: 200 with an entity is converted and checked. A 200 or 204 without an entity
            // returns null without calling checkForServiceError. Any other status goes to
            // checkForHttpError, which always throws.
            if (isStatusCodeOk(response.getStatusLine()) && hasReadableContent(response)) {
                // ResponseStreamConverterException does not extend RequestExecutorException, so a
                // converter failure is wrapped by the generic catch below.
                result = converter.read(createReadableStream(response), type);
                checkForServiceError(result);
            } else if (!isStatusCodeOk(response.getStatusLine())) {
                checkForHttpError(response);
            }
        } catch (RequestExecutorException e) {
            // Specific subclasses raised by checkForHttpError or checkForServiceError pass through
            // unwrapped. Everything else, including IOException and NoHttpResponseException, is
            // wrapped with the request info.
            throw e;
        } catch (Exception e) {
            throw new RequestExecutorException("Error while executing " + infoForRequest(httpRequest), e);
        } finally {
            if (response != null) {
                try {
                    finish(response);
                } catch (IOException ignored) {
                    // nothing more can be done with the connection here
                }
            }
        }
        return result;
    }

    /**
     * Hook called for every response before its status is examined; the default does nothing.
     */
    protected void extractHeaders(HttpResponse response) {

    }

    private HttpUriRequest toHttpRequest(Request statusRequest) {
        HttpRequestBase httpRequest = RequestFactory.getInstance().createRequest(config.getHost(),
                config.getUrlEncoding(), statusRequest);
        List<? extends Header> defaultHeaders = config.getDefaultHeaders();
        // config.getDefaultHeaders must not return null. A default is added only when the request
        // has no header of that name, so headers set by RequestFactory win.
        for (Header defaultHeader : defaultHeaders) {
            if (headerNotAlreadyExists(defaultHeader, httpRequest)) {
                httpRequest.setHeader(defaultHeader);
            }
        }
        return httpRequest;
    }

    private boolean headerNotAlreadyExists(Header header, HttpRequestBase httpRequest) {
        Header[] headers = httpRequest.getHeaders(header.getName());
        // Matches by header name only; the values are not compared.
        return headers.length < 1;
    }

    private void printRequest(HttpUriRequest httpRequest) {
        config.getLogger().d("Requesting: " + infoForRequest(httpRequest));
    }

    private void printResponse(HttpResponse response) {
        if (response != null && response.getStatusLine() != null) {
            config.getLogger().d("Got response: " + response.getStatusLine());
        } else {
            config.getLogger().d("Got no response.");
        }
    }

    private boolean isStatusCodeOk(StatusLine statusLine) {
        boolean ok = false;
        if (statusLine != null) {
            int code = statusLine.getStatusCode();
            // Only 200 and 204 count as success; other 2xx codes such as 201 end in
            // InvalidResponseException.
            if (code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT) {
                ok = true;
            }
        }
        return ok;
    }

    private boolean hasReadableContent(HttpResponse response) {
        // Inside execute the response is never null, so this tests only for an entity.
        return response != null && response.getEntity() != null;
    }

    /**
     * Only called if an HTTP error has occurred. Sorts out what error to raise.
     *
     * @param response  the response to evaluate
     * @throws NoHttpResponseException  if the response does not have a status line
     * @throws RequestExecutorException  if an upgrade is forced, or the status is an error or unhandled
     */
    private void checkForHttpError(HttpResponse response) throws NoHttpResponseException,
            RequestExecutorException {
        // Reached when the status line is null, because isStatusCodeOk returns false for it;
        // execute wraps this exception.
        if (response == null || response.getStatusLine() == null) {
            throw new NoHttpResponseException("No response or status line, nothing to read.");
        }
        StatusLine statusLine = response.getStatusLine();
        int statusCode = response.getStatusLine().getStatusCode();
        // The upgrade header is checked before the status code, so a 401 carrying
        // "X-Client-Upgrade: force" raises OutdatedProtocolVersionException. It is never consulted
        // for 200 or 204.
        if (isForcedUpdate(response)) {
            throw new OutdatedProtocolVersionException();
        } else if (statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_FORBIDDEN) {
            throw new UnauthorizedException();
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            throw new ServerErrorException();
        } else {
            // Every other failing status ends here, including 3xx, 404 and 503.
            throw new InvalidResponseException(statusLine);
        }
    }

    private boolean isForcedUpdate(HttpResponse response) {
        Header header = response.getFirstHeader("X-Client-Upgrade");
        return header != null && "force".equalsIgnoreCase(header.getValue());
    }

    /**
     * Receives the converted result, which may be null if the converter returns null. A
     * RequestExecutorException thrown here reaches the caller of execute unwrapped.
     */
    public abstract void checkForServiceError(Object result) throws RequestExecutorException;

}
