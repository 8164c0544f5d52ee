package com.tortevio.aquarius.net;

import java.io.IOException;

/**
 * Represents communication stateError which may be returned from WebService.
 */
public class CommunicationError {

    private IOException cause;

    public CommunicationError(IOException cause) {
        this.cause = cause;
    }

    public IOException getCause() {
        return cause;
    }
}
