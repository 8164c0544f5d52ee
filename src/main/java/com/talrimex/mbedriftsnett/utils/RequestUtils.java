/*
 * Static helpers that build aquarius_http Request objects with the method and path set, and in one
 * POST form a body as well. The private constructor means the class cannot be instantiated.
 */
package com.talrimex.mbedriftsnett.utils;

import com.tortevio.aquarius_http.request.Request;

public abstract class RequestUtils {

    private RequestUtils() {

    }

    public static Request createPostRequest(String path, String postContent) {
        Request request = new Request();
        request.setMethod(Request.Method.POST);
        request.setPath(path);
        request.setPostContent(postContent);
        return request;
    }

    /**
     * Sets no post content, unlike the two-argument overload.
     */
    public static Request createPostRequest(String path) {
        Request request = new Request();
        request.setMethod(Request.Method.POST);
        request.setPath(path);
        return request;
    }

    public static Request createGetRequest(String path) {
        Request request = new Request();
        request.setMethod(Request.Method.GET);
        request.setPath(path);
        return request;
    }

}
