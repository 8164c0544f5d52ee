/*
 * Fills a TPageStatus from four integer child tags. getParser claims the listed tags for this
 * parser and setField converts each text value with parse_int. Anything else, including nested
 * objects, is left to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TPageStatusParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"StartIndex",
		"PageSize",
		"ReturnedCount",
		"TotalCount",
	};

	@Override
	public Object createInstance()
	{
		return new TPageStatus();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TPageStatus pageStatus = (TPageStatus) target;

		// A repeated tag overwrites the previous count, so the last value read wins.
		if ("StartIndex".equals(tagName))
			pageStatus.StartIndex = FieldParserUtils.parse_int(value);
		else if ("PageSize".equals(tagName))
			pageStatus.PageSize = FieldParserUtils.parse_int(value);
		else if ("ReturnedCount".equals(tagName))
			pageStatus.ReturnedCount = FieldParserUtils.parse_int(value);
		else if ("TotalCount".equals(tagName))
			pageStatus.TotalCount = FieldParserUtils.parse_int(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TPageStatus pageStatus = (TPageStatus) target;

		// A page status holds no nested objects, so every object field passes straight to the base
		// parser.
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
