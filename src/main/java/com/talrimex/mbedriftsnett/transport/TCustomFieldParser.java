/*
 * Parses one CustomField element into a TCustomField by storing its label and value child texts as
 * strings. TEntryParser hands each CustomField tag to a fresh instance of this parser and adds the
 * result to the entry. Unknown tags go to BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TCustomFieldParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "label", "value" };

	public TCustomFieldParser() {
	}

	public Object createInstance() {
		return new TCustomField();
	}

	public void setField(Object object, String name, String value) {
		TCustomField con = (TCustomField) object;
		if("label".equals(name)) {
			con.label = FieldParserUtils.parse_String(value);
		} else if("value".equals(name)) {
			con.value = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TCustomField con = (TCustomField) object;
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
