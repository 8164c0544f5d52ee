/*
 * Turns one entry element into a TEntry. getParser claims the simple tags and setField converts
 * them, though several tag names differ from the field they fill: hyphenated names map to
 * underscored fields, "em" to email, "d" to department and "aboutMe" to aboutMeText. The
 * later-contact and CustomField tags get their own child parser instead, and each built object
 * returns through setObjectField.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TEntryParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "ts", "number", "type", "last-name", "first-name", "em",
			"street-address", "postal-code", "city", "d", "latitude", "longitude", "source", "later-contact", "imageUrl", "aboutMe", "freeTextStatus", "CustomField" };

	public TEntryParser() {
	}

	public Object createInstance() {
		return new TEntry();
	}

	public void setField(Object object, String name, String value) {
		TEntry con = (TEntry) object;
		if ("ts".equals(name)) {
			// ts is a primitive long, so an entry without a ts tag keeps 0 rather than null.
			con.ts = FieldParserUtils.parse_long(value);
		} else if ("number".equals(name)) {
			con.number = FieldParserUtils.parse_String(value);
		} else if ("type".equals(name)) {
			// TEntryType.valueOf("MISSED") gives MISSED. "missed" or any other text throws
			// IllegalArgumentException, because enum names must match exactly.
			con.type = TEntryType.valueOf(value);
		} else if ("last-name".equals(name)) {
			con.last_name = FieldParserUtils.parse_String(value);
		} else if ("first-name".equals(name)) {
			con.first_name = FieldParserUtils.parse_String(value);
		} else if ("street-address".equals(name)) {
			con.street_address = FieldParserUtils.parse_String(value);
		} else if ("em".equals(name)) {
			con.email = FieldParserUtils.parse_String(value);
		} else if ("postal-code".equals(name)) {
			con.postal_code = FieldParserUtils.parse_String(value);
		} else if ("city".equals(name)) {
			con.city = FieldParserUtils.parse_String(value);
		} else if ("d".equals(name)) {
			con.department = FieldParserUtils.parse_String(value);
		} else if ("latitude".equals(name)) {
			con.latitude = FieldParserUtils.parse_Double(value);
		} else if ("longitude".equals(name)) {
			con.longitude = FieldParserUtils.parse_Double(value);
		} else if ("source".equals(name)) {
			con.source = FieldParserUtils.parse_String(value);
		} else if ("imageUrl".equals(name)) {
			con.imageUrl = FieldParserUtils.parse_String(value);
		} else if ("aboutMe".equals(name)) {
			con.aboutMeText = FieldParserUtils.parse_String(value);
		} else if ("freeTextStatus".equals(name)) {
			con.freeTextStatus = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TEntry con = (TEntry) object;
		if ("later-contact".equals(name)) {
			// A repeated later-contact tag replaces the earlier one, so only the last is kept.
			con.later_contact = (TLaterContact) value;
		} else if ("CustomField".equals(name)) {
			// Each CustomField element adds one more item to the list, so repeated elements are
			// all kept.
			con.customFields.add((TCustomField)value);
		} else {
			super.setObjectField(object, name, value);
		}
	}

	public TagParser getParser(String tag) {
		// These two checks must come before the known-tags test. Both tags are also in KNOWN_TAGS,
		// and reaching that test would return this instead of a child parser.
		if ("later-contact".equals(tag)) {
			return new TLaterContactParser();
		} else if ("CustomField".equals(tag)) {
			return new TCustomFieldParser();
		} else if (arrayContains(KNOWN_TAGS, tag)) {
			return this;
		} else {
			return super.getParser(tag);
		}
	}

}
