/*
 * Collects TPresence objects into a TPresenceArray. Each presence child is parsed by a new
 * TPresenceParser, and the finished object comes back through setObjectField to be appended to the
 * array field.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TPresenceArrayParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"presence",
	};

	@Override
	public Object createInstance()
	{
		return new TPresenceArray();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TPresenceArray presenceArray = (TPresenceArray) target;

		super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TPresenceArray presenceArray = (TPresenceArray) target;

		// The array field starts null, so the first presence is appended to null. The field is
		// reassigned with append's result on every call.
		if ("presence".equals(tagName))
			presenceArray.presence = FieldParserUtils.append(presenceArray.presence, (TPresence) value);
		else
			super.setObjectField(target, tagName, value);
	}

	@Override
	public TagParser getParser(String tagName)
	{
		// Checked before KNOWN_TAGS, which also lists presence. Otherwise this parser would be
		// returned and no TPresence would be built.
		if ("presence".equals(tagName))
			return new TPresenceParser();

		if (arrayContains(KNOWN_TAGS, tagName))
			return this;

		return super.getParser(tagName);
	}
}
