/*
 * Serializable error code and message, filled by TErrorResponseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TErrorResponse implements Serializable {
    public String code;
    public String message;
}
