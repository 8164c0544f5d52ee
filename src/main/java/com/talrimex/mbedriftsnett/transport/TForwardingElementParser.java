/*
 * Builds one TForwardingElement from its mode, delay, forwardTo and forwardToName tags.
 * TForwardingInfoParser creates a separate instance of this parser for each of its busy, noreply
 * and presence elements. Text values are stored as strings, while mode must name a TForwardingMode
 * constant.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TForwardingElementParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "mode", "delay", "forwardTo", "forwardToName" };

	public TForwardingElementParser() {
	}

	public Object createInstance() {
		return new TForwardingElement();
	}

	public void setField(Object object, String name, String value) {
		TForwardingElement fwElm = (TForwardingElement) object;
		if ("mode".equals(name)) {
			// For example, "VOICEMAIL" sets mode to VOICEMAIL, whereas "Voicemail" or an empty
			// value makes valueOf throw IllegalArgumentException.
			fwElm.mode = TForwardingMode.valueOf(value);
		} else if ("delay".equals(name)) {
			fwElm.delay = FieldParserUtils.parse_String(value);
		} else if ("forwardTo".equals(name)) {
			fwElm.forwardTo = FieldParserUtils.parse_String(value);
		} else if ("forwardToName".equals(name)) {
			fwElm.forwardToName = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TForwardingElement con = (TForwardingElement) object;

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
