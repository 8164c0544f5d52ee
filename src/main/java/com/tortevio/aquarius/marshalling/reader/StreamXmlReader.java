/*
 * Wraps an XmlPull parser as a Reader: each proceed call pulls one token and maps it onto a coarse
 * Event, remembering the element name for start and end tags and accumulating text in a buffer.
 * Callers loop on proceed, test didStartElement, didEndElement or currentEvent, then read the text
 * or an attribute at the current position. The typed getters convert the buffered text through a
 * DefaultPrimitivesContract. Input has to be set, by a stream constructor or setInput, before
 * proceed is called.
 */
package com.tortevio.aquarius.marshalling.reader;

import com.tortevio.aquarius.marshalling.DefaultPrimitivesContract;
import com.tortevio.aquarius.marshalling.PrimitivesContract;

import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StreamXmlReader implements XmlReader {

	public static final String ENCODING_UTF8 = "UTF-8";
    private Event event = Event.IGNORED;
	private String currentElement;
	/**
	 * Cleared only on start tags, so after an end event getText still returns that element's text;
	 * text read after a child's end tag is appended to the child's text.
	 */
	private final StringBuffer sb = new StringBuffer();
	/**
	 * Kept apart from the text buffer, so a comment inside an element does not mix into its value.
	 */
	private String comment;
    private final PrimitivesContract contract = new DefaultPrimitivesContract();

	private final XmlPullParser parser;


	public StreamXmlReader() throws ReaderException {
		try {
			// This constructor leaves the parser without input; setInput must be called before
			// proceed.
			this.parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			throw new ReaderException("Could not instantiate parser.", e);
		}
	}

    public StreamXmlReader(InputStream stream) throws ReaderException {
        try {
            this.parser = XmlPullParserFactory.newInstance().newPullParser();
            setInput(stream);
        } catch (XmlPullParserException e) {
            throw new ReaderException("Could not instantiate parser.", e);
        }
    }

    public StreamXmlReader(InputStream stream, String encoding) throws ReaderException {
        try {
            this.parser = XmlPullParserFactory.newInstance().newPullParser();
            setInput(stream, encoding);
        } catch (XmlPullParserException e) {
            throw new ReaderException("Could not instantiate parser.", e);
        }
    }
	public void setInput(InputStream stream) throws XmlPullParserException {
		setInput(stream, null);
	}

    public void setInput(InputStream stream, String encoding) throws XmlPullParserException {
        // A null encoding lets the parser work out the encoding from the stream itself, as XmlPull
        // specifies.
        parser.setInput(stream, encoding);
        // Resetting here keeps a reused reader from reporting the previous document's last
        // element.
        event = Event.IGNORED;
        currentElement = null;
    }

	
	public boolean didStartElement(String elementIdentifier) {
		// Both the event and the exact name must match, so this is false on the text and end
		// events that follow the tag.
		return event == Event.START && elementIdentifier.equals(currentElement);
	}

    public boolean didEndElement(String elementIdentifier) {
		return event == Event.END && elementIdentifier.equals(currentElement);
	}
    public boolean didReadComment() {
        return event == Event.COMMENT;
    }

    public void proceed() throws ReaderException {
		try {
			// nextToken, unlike next, reports comments and entity references as separate tokens
			// instead of skipping or merging them.
			switch (parser.nextToken()) {
			case XmlPullParser.START_TAG:
				currentElement = parser.getName();
				event = Event.START;
				// After this the buffer holds only text read since the latest start tag.
				sb.setLength(0);
				break;
			case XmlPullParser.END_TAG:
                currentElement = parser.getName();
				event = Event.END;
				break;
			case XmlPullParser.TEXT:
				event = Event.VALUE;
				sb.append(parser.getText());
				break;
			// For an entity reference getText gives its replacement text, so &amp; adds "&" to the
			// same buffer as plain text.
			case XmlPullParser.ENTITY_REF:
                event = Event.VALUE;
                sb.append(parser.getText());
				break;
            case XmlPullParser.COMMENT:
                event = Event.COMMENT;
                comment = parser.getText();
                break;
			// Every other token, including CDATA sections, processing instructions, whitespace
			// outside elements and document start and end, clears the element name and leaves the
			// text buffer as it is.
			default:
                currentElement = null;
				event = Event.IGNORED;
				break;
			}
		} catch (Exception e) {
			throw new ReaderException("Could not proceed reading.", e);
		}
	}
	
	private void printCurrent(){
		System.out.println(toString());
	}
	
	public Event currentEvent() {
		return event;
	}

    public String getText(){
        // After a comment event this returns the comment; otherwise it returns the accumulated
        // element text.
        return event == Event.COMMENT ? comment : sb.toString();
    }

    public int getTextAsInt(){
        // Unlike the other typed getters, a malformed number here comes out as an unchecked
        // NumberFormatException.
        return contract.intFromString(getText());
    }

    public double getTextAsDouble() throws ReaderException {
        try {
            return contract.doubleFromString(getText());
        } catch (ParseException e) {
            throw new ReaderException("Could not parse: " + getText() + " as double", e);
        }
    }

    public boolean getTextAsBoolean() throws ReaderException {
        return contract.boolFromString(getText());
    }

	public long getTextAsLong() throws ReaderException {
        try {
            return contract.longFromString(getText());
        } catch (ParseException e) {
            throw new ReaderException("Could not parse: " + getText() + " as long", e);
        }
    }

    /**
     * Empty text returns null instead of throwing; a date not matching the ISO pattern becomes a
     * ReaderException that carries the text.
     */
    public Date getTextAsDate() throws ReaderException {
        try {
            return contract.dateFromString(getText());
        } catch (ParseException e) {
            throw new ReaderException("Could not parse: " + getText() + " as date", e);
        }
    }

    @Override
    public String getAttribute(String attributeIdentifier) {
        // Read it while the event is START; a null namespace matches the attribute by name alone.
        return parser.getAttributeValue(null, attributeIdentifier);
    }
    
    @Override
    public String toString() {
    	// This local buffer shadows the text field; getText still reads the field.
    	StringBuffer sb = new StringBuffer(getClass().getSimpleName());
    	sb.append(" event: ").append(currentEvent())
        .append(" for element: ").append(currentElement)
    	.append(" with value: ").append(getText());
    	return sb.toString();
	}
}
