/*
 * Turns a generic Request into an Apache request: it picks GET, HEAD or POST, attaches a UTF-8
 * text body or a binary body for POST, copies the Request's headers and sets the full URI built by
 * UriBuilder from host, path and params. The single shared instance is created when the class
 * loads, only after checking that UTF-8 is supported, so encoding a text body later cannot fail
 * for that reason.
 */
package com.tortevio.aquarius.net;

import com.tortevio.aquarius.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * Builds {@code HttpRequestBase} based on generic {@code Request}.
 * Every {@code HttpRequestBase} is common HTTP request, to which
 * headers are set, URL is set and if specified request body and
 * content type.
 * <p>
 * For end-programmer, {@code HttpRequestBase} is invisible because
 * it can be accessed during sync/async connections only.
 */
public class RequestFactory {

    /**
     * Charset for string POST bodies only; the URL encoding is passed in separately.
     */
    private static final String POST_ENCODING = "UTF-8";
    private static final RequestFactory INSTANCE;

    static {
        // Fails class loading if the charset is missing, which lets toHttpStringEntity treat its
        // encoding error as unreachable.
        try {
            "charset check".getBytes(POST_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Serious error", e);
        }
        INSTANCE = new RequestFactory();
    }

    public static RequestFactory getInstance() {
        return INSTANCE;
    }

    public HttpRequestBase createRequest(String host, String urlEncoding, Request request) {
        HttpRequestBase httpRequest = createConfiguredRequest(request);
        setupCommonConfig(host, urlEncoding, request, httpRequest);
        return httpRequest;
    }

    private void setupCommonConfig(String host, String urlEncoding, Request request, HttpRequestBase httpRequest) {
        // setHeader replaces a same-named header, so a Request header such as Content-Type
        // overrides the one added for a binary body.
        addHeaders(request.getHeaders(), httpRequest);
        setUriInHttpRequest(host, urlEncoding, request, httpRequest);
    }

    private void addHeaders(Map<String, String> headers, HttpRequestBase request) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.setHeader(e.getKey(), e.getValue());
        }
    }

    private void setUriInHttpRequest(String host, String urlEncoding, Request request, HttpRequestBase httpRequest) {
        String path = request.getPath();
        Map<String, String> params = request.getParams();

        String fullUrl = UriBuilder.withEncoding(urlEncoding)
                .host(host)
                .path(path)
                .params(params)
                .toString();
        // URI.create throws IllegalArgumentException if the joined string is not a valid URI.
        httpRequest.setURI(URI.create(fullUrl));
    }

    private HttpRequestBase createConfiguredRequest(Request request) {
        Request.Method method = request.getMethod();
        HttpRequestBase ret;
        switch (method) {
            case POST:
                // Binary content takes priority; the string post content is ignored when byte
                // content is present.
                if (request.hasByteContent()) {
                    ret = createPostRequestWithBinaryData(request.getByteContent(), request.getByteContentType());
                } else {
                    // Null post content gives a POST with no body.
                    ret = createPostRequest(request.getPostContent());
                }
                break;
            case GET:
                ret = new HttpGet();
                break;
            case HEAD:
                ret = new HttpHead();
                break;
            default:
                // Any Request.Method value other than POST, GET and HEAD is rejected here.
                throw new IllegalArgumentException("unknown method: " + method);
        }
        return ret;
    }

    private HttpRequestBase createPostRequestWithBinaryData(byte[] binaryContent, String contentType) {
        HttpPost request = new HttpPost();
        // Null bytes give a POST with no body and no content-type check; a non-null array requires
        // a content type.
        if (binaryContent != null) {
            request.setEntity(new ByteArrayEntity(binaryContent));
            addBinaryDataHeaders(request, contentType);
        }
        return request;
    }

    private void addBinaryDataHeaders(HttpPost request, String contentType) {
        // A binary body without a content type is rejected before anything is sent.
        if (StringUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Http post request with binary data missing content type");
        }
        request.addHeader("Content-Type", contentType);
        // addHeader appends rather than replaces, so these sit beside any existing same-named
        // header until the Request's headers replace them by name.
        request.addHeader("Connection", "Keep-Alive");
    }

    private HttpRequestBase createPostRequest(String postContent) {
        HttpPost request = new HttpPost();
        if (postContent != null) {
            request.setEntity(toHttpStringEntity(postContent));
        }
        return request;
    }

    private HttpEntity toHttpStringEntity(String postContent) {
        try {
            final HttpEntity postStringEntity = new StringEntity(postContent, POST_ENCODING);
            return postStringEntity;
        } catch (UnsupportedEncodingException e) {
            // Unreachable once the static charset check has passed.
            throw new IllegalStateException("encoding must be tested earlier", e);
        }
    }
}
