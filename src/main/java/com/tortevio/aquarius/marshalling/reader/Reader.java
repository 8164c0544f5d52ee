/*
 * Pull-style reader contract: callers call proceed repeatedly, then test the current event or
 * element name and fetch the current text, raw or converted to a number, boolean or date.
 */
package com.tortevio.aquarius.marshalling.reader;

import java.util.Date;

public interface Reader {

	public enum Event {
        COMMENT, START, END, VALUE, IGNORED
	}

    void proceed() throws ReaderException;
	boolean didStartElement(String element);
	boolean didEndElement(String element);
    boolean didReadComment();
    Event currentEvent();

    String getText();
    int getTextAsInt();
    double getTextAsDouble() throws ReaderException;
    boolean getTextAsBoolean() throws ReaderException;
    long getTextAsLong() throws ReaderException;
    Date getTextAsDate() throws ReaderException;
}
