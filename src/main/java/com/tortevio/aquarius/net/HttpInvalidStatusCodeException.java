/*
 * Signals a reply status other than 200 or 204, keeping the numeric code for callers alongside the
 * message.
 */
package com.tortevio.aquarius.net;

import java.io.IOException;
import java.text.MessageFormat;

public class HttpInvalidStatusCodeException extends IOException {
    private final int status;

    public HttpInvalidStatusCodeException(int status) {
        super(MessageFormat.format("Invalid HTTP status code received: {0}", status));
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
