/*
 * Parses a later-contact element into a TLaterContact; TEntryParser hands each such element to a
 * new instance of this parser. getParser claims all six child tags and setField converts them:
 * result and mode by enum name, time as a long, and the rest as strings. Other tags go to
 * BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TLaterContactParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "result", "mode", "number", "name", "company", "time" };

	public TLaterContactParser() {
	}

	public Object createInstance() {
		return new TLaterContact();
	}

	public void setField(Object object, String name, String value) {
		TLaterContact con = (TLaterContact) object;
		if ("result".equals(name)) {
			// TLaterContactStatus.valueOf("CBIQ_BOOKED") sets result, while an unknown or
			// differently cased name throws IllegalArgumentException.
			con.result = TLaterContactStatus.valueOf(value);
		} else if ("mode".equals(name)) {
			con.mode = TLaterContactMode.valueOf(value);
		} else if ("number".equals(name)) {
			con.number = FieldParserUtils.parse_String(value);
		} else if ("name".equals(name)) {
			con.name = FieldParserUtils.parse_String(value);
		} else if ("company".equals(name)) {
			con.company = FieldParserUtils.parse_String(value);
		} else if ("time".equals(name)) {
			// A later-contact without a time tag keeps time at 0.
			con.time = FieldParserUtils.parse_long(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TLaterContact con = (TLaterContact) object;

		super.setObjectField(object, name, value);
	}

	public TagParser getParser(String tag) {
		if (arrayContains(KNOWN_TAGS, tag)) {
			return this;
		} else {
			return super.getParser(tag);
		}
	}

}
