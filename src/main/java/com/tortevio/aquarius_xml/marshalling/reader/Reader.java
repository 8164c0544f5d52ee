package com.tortevio.aquarius_xml.marshalling.reader;

import java.util.Date;

/**
 * Defines a generic reader to read from text and serialize elements.
 * 
 */
public interface Reader {

	public enum Event {
		COMMENT,

		START,

		END,

		VALUE,

		IGNORED
	}

	/**
	 * @return the current {@link Event}.
	 */
	Event currentEvent();

	/**
	 * Lets the Reader read the next token from the input.
	 * 
	 * @throws ReaderException
	 */
	void proceed() throws ReaderException;

	/**
	 * Indicates if start- of the element has just been read.
	 * 
	 * @param elementName
	 *            Name of element
	 * @return true if element was started and was read.
	 */
	boolean didStartElement(String elementName);

	/**
	 * Indicates if end- of the element has just been read.
	 * 
	 * @param elementName
	 *            Name of element
	 * @return true if element was ended and was read.
	 */
	boolean didEndElement(String elementName);

	/**
	 * Indicates if a comment was read.
	 * 
	 * @return true if comment was read.
	 */
	boolean didReadComment();

	/**
	 * The text read between start and end tag.
	 * 
	 * @return the element's text.
	 */
	public String getText();

	/**
	 * The text read between start and end tag as an integer.
	 * 
	 * @return the element's text as an integer.
	 */
	public int getTextAsInt();

	/**
	 * The text read between start and end tag as an boolean.
	 * 
	 * @return the element's text as a boolean.
	 */
	public boolean getTextAsBoolean() throws ReaderException;

	/**
	 * The text read between start and end tag as an double.
	 * 
	 * @return the element's text as a double.
	 */
	public double getTextAsDouble() throws ReaderException;

	/**
	 * The text read between start and end tag as an long.
	 * 
	 * @return the element's text as a long.
	 */
	public long getTextAsLong() throws ReaderException;

	/**
	 * The text read between start and end tag as an date.
	 * 
	 * @return the element's text as a date.
	 */
	public Date getTextAsDate() throws ReaderException;

}
