/*
 * Builds a TNumberEntry from parsed XML. The parsing framework asks getParser which handler owns
 * each child tag, then passes text values to setField and finished child objects to
 * setObjectField. Simple tags map onto string, enum or double fields of the entry. Each
 * CustomField child is built by its own TCustomFieldParser and added to the entry's collection.
 * Tags not listed here fall through to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TNumberEntryParser extends BaseParser
{
	/**
	 * These are the tags this parser handles itself, and getParser returns this for them.
	 * CustomField is listed too, but getParser intercepts it first.
	 */
	private static final String[] KNOWN_TAGS = new String[] {
		"id",
		"number",
		"mobile-number",
		"em",
		"company-name",
		"jd",
		"d",
		"last-name",
		"first-name",
		"street-address",
		"postal-code",
		"city",
		"org-no",
		"presence",
		"network-state",
		"avail-status",
		"map-northing",
		"map-easting",
		"source",
		"imageUrl",
		"aboutMe",
		"freeTextStatus",
		"CustomField",
	};

	@Override
	public Object createInstance()
	{
		return new TNumberEntry();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TNumberEntry entry = (TNumberEntry) target;

		// Each branch assigns one field, so a repeated tag overwrites the earlier value and the
		// last one wins. The three enum tags use Enum.valueOf, which needs the exact,
		// case-sensitive constant name: AVAILABLE works for presence, available throws
		// IllegalArgumentException, and null throws NullPointerException.
		if ("id".equals(tagName))
			entry.id = FieldParserUtils.parse_String(value);
		else if ("number".equals(tagName))
			entry.number = FieldParserUtils.parse_String(value);
		else if ("mobile-number".equals(tagName))
			entry.mobile_number = FieldParserUtils.parse_String(value);
		else if ("em".equals(tagName))
			entry.em = FieldParserUtils.parse_String(value);
		else if ("company-name".equals(tagName))
			entry.company_name = FieldParserUtils.parse_String(value);
		else if ("jd".equals(tagName))
			entry.jd = FieldParserUtils.parse_String(value);
		else if ("d".equals(tagName))
			entry.d = FieldParserUtils.parse_String(value);
		else if ("last-name".equals(tagName))
			entry.last_name = FieldParserUtils.parse_String(value);
		else if ("first-name".equals(tagName))
			entry.first_name = FieldParserUtils.parse_String(value);
		else if ("street-address".equals(tagName))
			entry.street_address = FieldParserUtils.parse_String(value);
		else if ("postal-code".equals(tagName))
			entry.postal_code = FieldParserUtils.parse_String(value);
		else if ("city".equals(tagName))
			entry.city = FieldParserUtils.parse_String(value);
		else if ("org-no".equals(tagName))
			entry.org_no = FieldParserUtils.parse_String(value);
		else if ("presence".equals(tagName))
			entry.presence = TNumberEntryPresence.valueOf(value);
		else if ("network-state".equals(tagName))
			entry.network_state = TNetworkState.valueOf(value);
		else if ("avail-status".equals(tagName))
			entry.avail_status = TAvailabilityStatus.valueOf(value);
		else if ("map-northing".equals(tagName))
			entry.map_northing = FieldParserUtils.parse_Double(value);
		else if ("map-easting".equals(tagName))
			entry.map_easting = FieldParserUtils.parse_Double(value);
		else if ("source".equals(tagName))
			entry.source = FieldParserUtils.parse_String(value);
        else if ("imageUrl".equals(tagName))
            entry.imageUrl = FieldParserUtils.parse_String(value);
		else if ("aboutMe".equals(tagName))
			entry.aboutMe = FieldParserUtils.parse_String(value);
		else if ("freeTextStatus".equals(tagName))
			entry.freeTextStatus = FieldParserUtils.parse_String(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TNumberEntry entry = (TNumberEntry) target;

		// Relies on customFields already existing on the entry. Every CustomField element adds one
		// more item, so repeats accumulate rather than replace each other.
		if ("CustomField".equals(tagName))
			entry.customFields.add((TCustomField) value);
		else
			super.setObjectField(target, tagName, value);
	}

	@Override
	public TagParser getParser(String tagName)
	{
		// Must come before the KNOWN_TAGS check. CustomField is in that array, so testing it
		// second would return this, and its nested content would reach setField as text instead of
		// becoming a TCustomField.
		if ("CustomField".equals(tagName))
			return new TCustomFieldParser();

		if (arrayContains(KNOWN_TAGS, tagName))
			return this;

		return super.getParser(tagName);
	}
}
