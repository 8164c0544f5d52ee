/*
 * Checked exception the readers throw, wrapping the underlying parser or conversion cause.
 */
package com.tortevio.aquarius_xml.marshalling.reader;

public class ReaderException extends Exception {

	public ReaderException(final String s, final Throwable e) {
		super(s, e);
	}

}
