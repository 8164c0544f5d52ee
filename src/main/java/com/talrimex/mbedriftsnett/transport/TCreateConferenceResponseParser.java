/*
 * Reads a conference creation response. getParser keeps the Id and IcalUrl tags with this parser,
 * and setField stores their text as strings on the TCreateConferenceResponse from createInstance.
 * Any other tag or nested object is passed on to BaseParser unchanged.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TCreateConferenceResponseParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "Id", "IcalUrl" };

	public TCreateConferenceResponseParser() {
	}

	public Object createInstance() {
		return new TCreateConferenceResponse();
	}

	public void setField(Object object, String name, String value) {
		TCreateConferenceResponse conferenceResponse = (TCreateConferenceResponse) object;
		// Tag names are compared case-sensitively, so an "id" element would not match and would
		// reach the superclass.
		if ("Id".equals(name)) {
			conferenceResponse.Id = FieldParserUtils.parse_String(value);
		} else if ("IcalUrl".equals(name)) {
			conferenceResponse.IcalUrl = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TCreateConferenceResponse conferenceResponse = (TCreateConferenceResponse) object;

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
