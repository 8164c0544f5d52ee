/*
 * Thrown when a reply's Content-Type is missing, empty or not contained in the request's.
 */
package com.tortevio.aquarius.net;

import java.io.IOException;

public class UnexpectedResponseException extends IOException {
    public UnexpectedResponseException(String detailMessage) {
        super(detailMessage);
    }
}
