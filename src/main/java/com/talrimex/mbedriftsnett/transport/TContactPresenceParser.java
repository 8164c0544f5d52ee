/*
 * Builds a TContactPresence from XML elements. createInstance supplies the empty object, getParser
 * keeps each known child tag with this same parser, and setField converts that tag's text into the
 * matching field. Tags outside the list, and any nested objects, are passed to the BaseParser
 * implementations.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TContactPresenceParser extends BaseParser {
	/**
	 * These are the tags this parser keeps for itself in getParser. Each one also needs a branch
	 * in setField, or its value falls through to the superclass.
	 */
	private static final String KNOWN_TAGS[] = new String[] { "absenceReasonId", "availStatus", "networkState",
			"phonenumber", "presence", "toDate", "aboutMe",
			"imageUrl","freeTextStatus" };

	public TContactPresenceParser() {
	}

	public Object createInstance() {
		return new TContactPresence();
	}

	public void setField(Object object, String name, String value) {
		TContactPresence con = (TContactPresence) object;
		if ("absenceReasonId".equals(name)) {
			con.absenceReasonId = FieldParserUtils.parse_int(value);
		} else if ("availStatus".equals(name)) {
			con.availStatus = TAvailabilityStatus.valueOf(value);
		} else if ("networkState".equals(name)) {
			// TNetworkState.valueOf("attached") throws IllegalArgumentException because enum names
			// match case-sensitively. Only IN_CALL, ATTACHED or DETACHED are accepted.
			con.networkState = TNetworkState.valueOf(value);
		} else if ("phonenumber".equals(name)) {
			con.phonenumber = FieldParserUtils.parse_String(value);
		} else if ("presence".equals(name)) {
			con.presence = TNumberEntryPresence.valueOf(value);
		} else if ("toDate".equals(name)) {
			con.toDate = FieldParserUtils.parse_Long(value);
		} else if ("aboutMe".equals(name)) {
			con.aboutMe = FieldParserUtils.parse_String(value);
		} else if ("imageUrl".equals(name)) {
			con.imageUrl = FieldParserUtils.parse_String(value);
		} else if ("freeTextStatus".equals(name)) {
			con.freeTextStatus = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TContactPresence con = (TContactPresence) object;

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
