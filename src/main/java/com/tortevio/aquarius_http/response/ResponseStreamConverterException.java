/*
 * Checked exception a stream converter throws when it cannot read its input, optionally carrying
 * the cause.
 */
package com.tortevio.aquarius_http.response;

public class ResponseStreamConverterException extends Exception {
	
	public ResponseStreamConverterException(String msg) {
		super(msg);
	}
	
	public ResponseStreamConverterException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
