/*
 * Collects repeated contactPresence elements into a TContactPresences. getParser hands each such
 * element to a fresh TContactPresenceParser, and the object it builds comes back through
 * setObjectField, which appends it to the array. Plain text fields are not handled here and go to
 * BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TContactPresencesParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "contactPresence" };

	public TContactPresencesParser() {
	}

	public Object createInstance() {
		return new TContactPresences();
	}

	public void setField(Object object, String name, String value) {
		TContactPresences contactPresences = (TContactPresences) object;
		super.setField(object, name, value);
	}

	public void setObjectField(Object object, String name, Object value) {
		TContactPresences contactPresences = (TContactPresences) object;
		if ("contactPresence".equals(name)) {
			// The array field stays null until the first element arrives, and is then replaced by
			// what FieldParserUtils.append returns.
			contactPresences.contactPresence = FieldParserUtils.append(contactPresences.contactPresence,
					(TContactPresence) value);
		} else {
			super.setObjectField(object, name, value);
		}
	}

	public TagParser getParser(String tag) {
		if ("contactPresence".equals(tag)) {
			return new TContactPresenceParser();
		} else if (arrayContains(KNOWN_TAGS, tag)) {
			return this;
		} else {
			return super.getParser(tag);
		}
	}

}
