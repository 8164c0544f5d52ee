package com.tortevio.aquarius_http;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tortevio.aquarius_http.config.HttpConnectionConfig;
import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.ServerErrorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.request.RequestParam;
import com.tortevio.aquarius_http.response.ResponseStreamConverter;
import com.tortevio.aquarius_http.response.ResponseStreamConverterException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base implementation of a RequestExecutor. Derived classes can implement custom behaviours for
 * Http errors or other errors; conversion of the response stream is delegated to the given
 * ResponseStreamConverter.
 */
public abstract class RequestExecutorImpl implements RequestExecutor {

    private static final int HTTP_NO_CONTENT = 204;

    private final HttpConnectionConfig config;

    private final ResponseStreamConverter converter;

    /**
     * Create a request executor with config and specific converter strategy
     *
     * @param config Config for environment towards which the request executor will send the requests.
     * @param converter Strategy for converting input stream from response to specific type.
     */
    public RequestExecutorImpl(HttpConnectionConfig config, ResponseStreamConverter converter) {
        this.config = config;
        this.converter = converter;
    }

    private static String infoForRequest(Request request) {
        return MessageFormat.format("{0} towards: {1}", request.method(), request.urlString());
    }

    /**
     * Execute the given resuest, after converting to an OkHttp request and converting the response
     * as well onto the given Type. Note that this method returns null if the request successfully
     * executes without an exception, but without a return body.
     *
     * @param request Request to send to server.
     * @param outputType Type of output to expect from the server.
     * @return Result of the request, as returned by the server, converted to the output type.
     * @throws RequestExecutorException
     */
    @Override
    public Object execute(com.tortevio.aquarius_http.request.Request request, Type outputType)
            throws RequestExecutorException {
        Request httpRequest = toHttpRequest(request);

        printRequest(httpRequest);

        OkHttpClient client = createClient();
        Response response;
        try {
            response = performCall(httpRequest, client);

            // Check possible errors:
            if (handleResponse(response)) {
                return handleSuccess(outputType, response);
            }

        } catch (RequestExecutorException execExc) {
            throw execExc;
        } catch (Exception exception) {
            throw new RequestExecutorException("Error while executing " + infoForRequest(httpRequest), exception);
        }
        return null;
    }

    /**
     * Handle the response in case of an error.
     *
     * @return true if the success workflow needs to be run, false otherwise.
     * @throws ResponseStreamConverterException in case there is an error in converting the stream.
     * @throws IOException in case there is an error getting the stream.
     * @throws RequestExecutorException in case there is an error contained in the HTTP response.
     */
    private boolean handleResponse(Response response) throws
            ResponseStreamConverterException, IOException, RequestExecutorException {
        if (!response.isSuccessful()) {
            checkForHttpError(response);
            return false;
        }
        return true;
    }

    /**
     * Handle the response in case of an successful response (that is, without any known errors in
     * HTTP communication).
     * @param clazz Expected type of input.
     * @param response Response from server.
     * @return Converted input from the response stream.
     * @throws ResponseStreamConverterException in case there is an error in converting the stream.
     * @throws IOException in case there is an error getting the stream.
     * @throws RequestExecutorException in case there is an error contained in the HTTP response.
     */
    private Object handleSuccess(Type clazz, Response response) throws
            ResponseStreamConverterException, IOException, RequestExecutorException {
        if (response.code() == HTTP_NO_CONTENT) {
            return null;
        }
        // Check if this was a service error, otherwise return.
        Object result = converter.read(response.body().byteStream(), clazz);
        checkForServiceError(result);
        return result;
    }

    /**
     * Perform the actual HTTP communication towards the server described by the `request`.
     * The given OkHttpClient will handle the execution of the HTTP request.
     *
     * @param request Request to send to server.
     * @param client Client to execute the request with.
     * @return Response object from the server.
     * @throws Exception in case there is an error in network communication.
     */
    private Response performCall(Request request, OkHttpClient client) throws Exception {
        Call call = client.newCall(request);
        Response response = call.execute();

        printResponse(response);
        preResponseConvert(response);

        return response;
    }

    /**
     * Hook method that can be overriden in child classes in order to handle response before
     * conversion stage. Could be used to handle header values on the response, parse incoming
     * cookies, etc.
     *
     * @param response Response from the server.
     * @throws Exception in case there is a need to throw an exception.
     */
    protected void preResponseConvert(Response response) throws Exception {
        // NOP - Allow extending classes to use this hook.
    }

    /**
     * Check the response coming from the service for errors. Each derived class must implement this
     * check in its own manner since it depends on how the service writers return HTTP 200 OK
     * success messages which have business or domain-specific errors in them.
     * @param response
     * @throws RequestExecutorException
     */
    public abstract void checkForServiceError(Object response) throws RequestExecutorException;

    /**
     * @return New client for the specified config object.
     */
    @NonNull
    private OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS);
        client.setReadTimeout(config.getConnectionResponseTimeout(), TimeUnit.SECONDS);
        client.setFollowRedirects(false);
        client.setFollowSslRedirects(false);
        return client;
    }

    /**
     * Convert the given aquarius_http.Request object into an OkHttp Request object.
     *
     * @param request Request to convert to OkHttp Request object.
     * @return OkHttp request object for executing.
     */
    private Request toHttpRequest(com.tortevio.aquarius_http.request.Request request) {
        HttpUrl url = getUrl(request);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Map<String, String> headers = new HashMap<>();
        headers.putAll(config.getDefaultHeaders());
        headers.putAll(request.getHeaders());
        headers.put("User-Agent", config.getUserAgent());
        builder.headers(Headers.of(headers));

        // If there is byte content, make sure to keep the same connection alive
        // (if the server supports it, otherwise it will be ignored).
        if (request.hasByteContent()) {
            builder.header("Connection", "Keep-Alive");
        }
        builder.method(findMethod(request.getMethod()), findRequestBody(request));
        return builder.build();
    }

    /**
     * Get full URL for the given request, using URI builder to append the request's params
     * as a URI-encoded.
     *
     * @param request Request to extract URL from.
     * @return Full HttpUrl object representing the URL for the request.
     */
    protected HttpUrl getUrl(com.tortevio.aquarius_http.request.Request request) {
        Uri.Builder uriBuilder = Uri.parse(stripTrailingSlash(config.getHost())).buildUpon();
        uriBuilder.appendEncodedPath(stripLeadingSlash(request.getPath()));
        if (request.getParams() != null) {
            for (RequestParam param : request.getParams()) {
                uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return HttpUrl.get(URI.create(uriBuilder.build().toString()));
    }

    /**
     * Utility method to strip the trailing slash from a URL.
     *
     * @param url URL to strip the trailing slash from.
     * @return URL without the trailing slash.
     */
    private static String stripTrailingSlash(String url) {
        if (url != null && url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Utility method to strip the leading slash from a URL.
     *
     * @param url URL to strip the leading slash from.
     * @return URL without the leading slash.
     */
    private static String stripLeadingSlash(String url) {
        if (url != null && url.startsWith("/") && url.length() > 1) {
            return url.substring(1);
        }
        return url;
    }

    /**
     * Find the RequestBody object for the given request. Do so by extracting the byte content
     * from it, or if there are no bytes, extract post content as String. The byte content is
     * given with the original content type; for other content types, the default media type in
     * the environment config will be applied.
     *
     * @param request Request to make request body from.
     * @return Object representing the request body.
     */
    private RequestBody findRequestBody(com.tortevio.aquarius_http.request.Request request) {
        switch (request.getMethod()) {
            case POST:{
                // Set byte content only if it is found.
                if (request.hasByteContent()) {
                    // Make sure to add content type from request to let server know what this is.
                    return RequestBody.create(MediaType.parse(request.getByteContentType()),
                            request.getByteContent());
                } else {
                    String postContent = request.getPostContent() != null ? request.getPostContent() : "";
                    return RequestBody.create(config.getMediaType(), postContent);
                }

            }
            case PUT:
                if (request.hasByteContent()) {
                    return RequestBody.create(MediaType.parse(request.getByteContentType()),
                            request.getByteContent());
                } else {
                    String postContent = request.getPostContent() != null ? request.getPostContent() : "";
                    return RequestBody.create(config.getMediaType(), postContent);
                }
            default:
                return null;
        }
    }

    /**
     * Find the HTTP method for the given request. Default implementation simply stringified.
     *
     * @param method Request method to find output method for.
     * @return OkHTTP Http method string for the given request method.
     */
    private String findMethod(com.tortevio.aquarius_http.request.Request.Method method) {
        return method.toString();
    }

    /**
     * Print the request to the debug log.
     *
     * @param request Request to print.
     */
    private void printRequest(Request request) {
        Log.d(config.getLogTag(), "Requesting: " + infoForRequest(request));
    }

    /**
     * Print the response to the debug log.
     *
     * @param response Response to print.
     */
    private void printResponse(Response response) {
        if (response != null) {
            Log.d(config.getLogTag(), "Got response: " + response.code() + " for request "
                    + response.request().toString());
        } else {
            Log.d(config.getLogTag(), "Got no response.");
        }
    }

    /**
     * Generic method to handle any HTTP error that the server may send. For subclasses, this would
     * mean handling all errors that are not from the business api, but communication API, such as
     * HTTP 401/403/500, etc. but may also include HTTP-related upgrade messages. For upgrade messages
     * in HTTP, use the X-Upgrade-URL to make sure they should be upgraded towards the URL set
     * inside that header.
     *
     * @param response Response which was sent by the server.
     * @throws RequestExecutorException in case there is a generic error in HTTP communication.
     */
    protected void checkForHttpError(Response response) throws RequestExecutorException {
        if (response == null) {
            throw new RequestExecutorException("No response, nothing to read.");
        }
        int code = response.code();

        String errorBody = getBodyFromErrorResponse(response);

        // Check for a FORCE update before checking any other body.
        if (isForcedUpdate(response)) {
            handleForcedUpgrade(response);
            return;
        }

        if (code == 401 || code == 403) {
            throw new UnauthorizedException(errorBody);
        } else if (code == 500) {
            throw new ServerErrorException(errorBody);
        } else {
            throw new InvalidResponseException(errorBody);
        }
    }

    /**
     * Check the response stream of the error response for error body.
     *
     * @param response Response to extract error body from.
     * @return Error body, if present, extracted from the response body.
     */
    private String getBodyFromErrorResponse(Response response) {
        String errorBody = null;
        if (response.body() != null) {
            try {
                errorBody = response.body().string();
            } catch (IOException e) {
                // Swallow error; no body is returned.
            }
        }
        return errorBody;
    }

    /**
     * Handle a required force upgrade in the Http response.
     *
     * @param response Response that is signaling that we need to force this upgrade.
     * @throws OutdatedProtocolVersionException always, carrying the upgrade URL if present.
     */
    protected void handleForcedUpgrade(Response response) throws OutdatedProtocolVersionException {
        throw new OutdatedProtocolVersionException(extractUpgradeURL(response));
    }

    /**
     * Extract the upgrade URL from an HTTP response, contained in the X-Upgrade-URL header.
     *
     * @param response Response that may contain the upgrade URL.
     * @return Upgrade URL, if present.
     */
    protected String extractUpgradeURL(Response response) {
        if (response != null) {
            return response.header("X-Upgrade-URL");
        }
        return null;
    }

    /**
     * Check if the only possible action is forced upgrade.
     *
     * @param response Response from server.
     * @return True if there needs to be a forced upgrade, false otherwise.
     */
    private boolean isForcedUpdate(Response response) {
        String header = response.header("X-Client-Upgrade");
        return header != null && header.equalsIgnoreCase("force");
    }
}
