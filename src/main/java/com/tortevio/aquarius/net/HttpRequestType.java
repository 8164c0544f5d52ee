package com.tortevio.aquarius.net;

public enum HttpRequestType {
    /**
     * Method type get. Uri to web service.
     */
    GET,

    /**
     * Method type post. Uri to web service.
     */
    POST;

}
