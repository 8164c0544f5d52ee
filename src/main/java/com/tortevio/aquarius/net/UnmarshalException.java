/*
 * Raised by a Marshaller; being an IOException, it is recorded by AsyncHttpConnection as a
 * CommunicationError.
 */
package com.tortevio.aquarius.net;

import java.io.IOException;

public class UnmarshalException extends IOException {
    public UnmarshalException() {
    }

    public UnmarshalException(String detailMessage) {
        super(detailMessage);
    }
}
