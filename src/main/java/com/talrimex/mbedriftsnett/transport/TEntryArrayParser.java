/*
 * Gathers entry elements into a TEntryArray. Each entry tag gets a new TEntryParser, and
 * setObjectField appends the finished TEntry to the array. The array stays null when no entry
 * element arrives, and other tags go to BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TEntryArrayParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "entry" };

	public TEntryArrayParser() {
	}

	public Object createInstance() {
		return new TEntryArray();
	}

	public void setField(Object object, String name, String value) {
		TEntryArray cl = (TEntryArray) object;

		super.setField(object, name, value);
	}

	public void setObjectField(Object object, String name, Object value) {
		TEntryArray cl = (TEntryArray) object;
		if ("entry".equals(name))
			cl.entry = FieldParserUtils.append(cl.entry, (TEntry) value);
		else
			super.setObjectField(object, name, value);
	}

	public TagParser getParser(String tag) {
		if ("entry".equals(tag)) {
			// A new parser is created for each entry element, so no parser state carries from one
			// TEntry into the next.
			return new TEntryParser();
		} else if (arrayContains(KNOWN_TAGS, tag)) {
			return this;
		} else {
			return super.getParser(tag);
		}
	}

}
