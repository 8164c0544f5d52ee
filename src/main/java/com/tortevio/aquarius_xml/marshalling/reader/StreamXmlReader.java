/*
 * Wraps an XmlPullParser in a cursor that callers step token by token with proceed(). After each
 * step they query the event just read, the element name, the accumulated text or an attribute. The
 * event, element name, comment and text buffer are shared state that only proceed() updates and
 * setInput partly resets. Text accessors convert through DefaultPrimitivesContract and wrap
 * checked parse failures in ReaderException. Input must be set, by constructor or setInput, before
 * the first proceed().
 */
package com.tortevio.aquarius_xml.marshalling.reader;

import com.tortevio.aquarius_xml.marshalling.DefaultPrimitivesContract;
import com.tortevio.aquarius_xml.marshalling.PrimitivesContract;

import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Simple implementation that reads from the given inputStream into a stream of
 * events that can be processed.
 * 
 */
public class StreamXmlReader implements XmlReader {
	/**
	 * An encoding value for UTF-8
	 */
	public static final String ENCODING_UTF8 = "UTF-8";

	private final XmlPullParser parser;
	/**
	 * Starts as IGNORED, so neither didStartElement nor didEndElement matches before the first
	 * proceed().
	 */
	private Event event = Event.IGNORED;
	/**
	 * Cleared only at start tags, so it gathers every text and entity chunk up to the next start
	 * tag and is still readable at the matching end tag.
	 */
	private final StringBuffer sb = new StringBuffer();
	private String comment;
	private String currentElement;
	private final PrimitivesContract contract = new DefaultPrimitivesContract();

	/**
	 * Leaves the parser without input; setInput must be called before proceed().
	 */
	public StreamXmlReader() throws ReaderException {
		try {
			this.parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (final XmlPullParserException e) {
			throw new ReaderException("Could not instantiate parser.", e);
		}
	}

	/**
	 * Creates a new instance of the source reader reading from the given
	 * input. A call to {@link #proceed()} is necessary afterwards.
	 * 
	 * @param input
	 *            The input stream. Remember to close the stream.
	 * @throws ReaderException
	 */
	public StreamXmlReader(final InputStream input) throws ReaderException {
		try {
			this.parser = XmlPullParserFactory.newInstance().newPullParser();
			this.setInput(input);
		} catch (final XmlPullParserException e) {
			throw new ReaderException("Could not instantiate parser.", e);
		}

	}

	/**
	 * Creates a new instance of the source reader reading from the given
	 * input. A call to {@link #proceed()} is necessary afterwards.
	 * 
	 * @param input
	 *            The input stream. Remember to close the stream.
	 * @param encoding
	 *            The encoding charset.
	 * @throws ReaderException
	 */
	public StreamXmlReader(final InputStream input, final String encoding) throws ReaderException {
		try {
			this.parser = XmlPullParserFactory.newInstance().newPullParser();
			this.setInput(input, encoding);
		} catch (final XmlPullParserException e) {
			throw new ReaderException("Could not instantiate parser.", e);
		}
	}

	public void setInput(final InputStream input) throws XmlPullParserException {
		// A null encoding lets the parser determine the encoding from the stream itself.
		this.setInput(input, null);
	}

	public void setInput(final InputStream input, final String encoding) throws XmlPullParserException {
		this.parser.setInput(input, encoding);
		this.event = Event.IGNORED;
		this.currentElement = null;
	}

	@Override
	public boolean didStartElement(final String elementName) {
		// elementName must not be null; this is true only while the last token was the start tag
		// with that name.
		return this.event == Event.START && elementName.equals(this.currentElement);
	}

	@Override
	public boolean didEndElement(final String elementName) {
		return this.event == Event.END && elementName.equals(this.currentElement);
	}

	@Override
	public boolean didReadComment() {
		return this.event == Event.COMMENT;
	}

	@Override
	public void proceed() throws ReaderException {
		try {
			// nextToken, unlike next, reports comments and entity references as separate tokens
			// instead of skipping or merging them.
			final int eventType = this.parser.nextToken();

			switch (eventType) {
				case XmlPullParser.START_TAG:
					this.currentElement = this.parser.getName();
					this.event = Event.START;
					this.sb.setLength(0);
					break;

				case XmlPullParser.END_TAG:
					this.currentElement = this.parser.getName();
					this.event = Event.END;
					break;

				case XmlPullParser.COMMENT:
					this.event = Event.COMMENT;
					this.comment = this.parser.getText();
					break;

				// For "<a>x&amp;y</a>" the text, entity and text tokens append to one buffer, so
				// getText at the end tag returns "x&y".
				case XmlPullParser.ENTITY_REF:
				case XmlPullParser.TEXT:
					this.event = Event.VALUE;
					this.sb.append(this.parser.getText());
					break;

				// Any other token, such as document start or end, a CDATA section or a processing
				// instruction, clears the element name and yields IGNORED.
				default:
					this.currentElement = null;
					this.event = Event.IGNORED;
					break;
			}
		} catch (final Exception e) {
			throw new ReaderException("Could not proceed reading.", e);
		}
	}

	/*
	 * Print current event to the console (DEBUG) only
	 */
	@SuppressWarnings("unused")
	private void printCurrent() {
		System.out.println(this.toString());
	}

	@Override
	public Event currentEvent() {
		return this.event;
	}

	@Override
	public String getText() {
		// During a COMMENT event this returns the comment text instead of the buffer.
		return this.event == Event.COMMENT ? this.comment : this.sb.toString();
	}

	@Override
	public int getTextAsInt() {
		// Unparseable text throws the unchecked NumberFormatException from Integer.parseInt rather
		// than a ReaderException.
		return this.contract.intFromString(this.getText());
	}

	@Override
	public double getTextAsDouble() throws ReaderException {
		try {
			return this.contract.doubleFromString(this.getText());
		} catch (final ParseException e) {
			throw new ReaderException("Could not parse: " + this.getText() + " as double", e);
		}
	}

	@Override
	public boolean getTextAsBoolean() throws ReaderException {
		// Only "true", in any case and after whitespace is removed, gives true; any other text,
		// including empty text, gives false.
		return this.contract.boolFromString(this.getText());
	}

	@Override
	public long getTextAsLong() throws ReaderException {
		try {
			return this.contract.longFromString(this.getText());
		} catch (final ParseException e) {
			throw new ReaderException("Could not parse: " + this.getText() + " as long", e);
		}
	}

	@Override
	public Date getTextAsDate() throws ReaderException {
		try {
			return this.contract.dateFromString(this.getText());
		} catch (final ParseException e) {
			throw new ReaderException("Could not parse: " + this.getText() + " as date", e);
		}
	}

	@Override
	public String toString() {
		return new StringBuffer(this.getClass().getSimpleName()) //
				.append(" event: ") //
				.append(this.currentEvent()) //
				.append(" for element: ") //
				.append(this.currentElement) //
				.append(" with value: ") //
				.append(this.getText()).toString();
	}

	@Override
	public String getAttribute(final String name) {
		// A null namespace makes the parser match the attribute by name alone, whatever namespace
		// it has.
		return this.parser.getAttributeValue(null, name);
	}

}
