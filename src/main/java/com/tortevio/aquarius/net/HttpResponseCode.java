package com.tortevio.aquarius.net;

public enum  HttpResponseCode {
    /**
     * The request failed.
     */
    FAILURE,
    /**
     * The request succeeded.
     */
    SUCCESS;
}
