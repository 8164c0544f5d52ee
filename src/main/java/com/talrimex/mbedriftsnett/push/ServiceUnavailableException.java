/*
 * Thrown by MBRequestExecutor when the server reports SERVICE_UNAVAILABLE.
 */
package com.talrimex.mbedriftsnett.push;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

public class ServiceUnavailableException extends RequestExecutorException {
    public ServiceUnavailableException(String message) { super(message); }
}
