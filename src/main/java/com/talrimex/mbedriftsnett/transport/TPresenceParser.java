/*
 * Fills one TPresence from its key, absence-reason-id, to-date and avail-status child tags,
 * serving as the child parser that TPresenceArrayParser creates. It has no nested objects, so
 * object fields go to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TPresenceParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"key",
		"absence-reason-id",
		"to-date",
		"avail-status",
	};

	@Override
	public Object createInstance()
	{
		return new TPresence();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TPresence presence = (TPresence) target;

		// absence-reason-id is an int and stays 0 when absent, while to-date is a Long and stays
		// null. avail-status needs an exact TAvailabilityStatus constant name, or valueOf throws
		// IllegalArgumentException.
		if ("key".equals(tagName))
			presence.key = FieldParserUtils.parse_String(value);
		else if ("absence-reason-id".equals(tagName))
			presence.absence_reason_id = FieldParserUtils.parse_int(value);
		else if ("to-date".equals(tagName))
			presence.to_date = FieldParserUtils.parse_Long(value);
		else if ("avail-status".equals(tagName))
            presence.avail_status = TAvailabilityStatus.valueOf(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TPresence presence = (TPresence) target;

		super.setObjectField(target, tagName, value);
	}

	@Override
	public TagParser getParser(String tagName)
	{
		if (arrayContains(KNOWN_TAGS, tagName))
			return this;

		return super.getParser(tagName);
	}
}
