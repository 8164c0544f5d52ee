/*
 * Reads an error response into a TErrorResponse. getParser keeps the code and message tags with
 * this parser, and setField stores both texts as strings. Nested objects and any other tag are
 * left to BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TErrorResponseParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "code", "message" };

	public TErrorResponseParser() {
	}

	public Object createInstance() {
		return new TErrorResponse();
	}

	public void setField(Object object, String name, String value) {
		TErrorResponse errorResponse = (TErrorResponse) object;
		// Both fields stay null if their tag is absent, since only these branches assign them.
		if ("code".equals(name)) {
			errorResponse.code = FieldParserUtils.parse_String(value);
		} else if ("message".equals(name)) {
			errorResponse.message = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TErrorResponse errorResponse = (TErrorResponse) object;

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
