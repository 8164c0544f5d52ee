/*
 * Builds a TSearchResponse. Status text is converted directly, PageStatus is parsed by a
 * TPageStatusParser, and each NumberEntry by its own TNumberEntryParser. The finished objects come
 * back through setObjectField. A fresh child parser is created for each element, so no parser
 * state is shared between entries.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TSearchResponseParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"Status",
		"PageStatus",
		"NumberEntry",
	};

	@Override
	public Object createInstance()
	{
		return new TSearchResponse();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TSearchResponse searchResponse = (TSearchResponse) target;

		if ("Status".equals(tagName))
			searchResponse.Status = TSearchResponseStatus.valueOf(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TSearchResponse searchResponse = (TSearchResponse) target;

		if ("PageStatus".equals(tagName))
			searchResponse.PageStatus = (TPageStatus) value;
		else if ("NumberEntry".equals(tagName))
			searchResponse.NumberEntry = FieldParserUtils.append(searchResponse.NumberEntry, (TNumberEntry) value);
		else
			super.setObjectField(target, tagName, value);
	}

	@Override
	public TagParser getParser(String tagName)
	{
		if ("PageStatus".equals(tagName))
			return new TPageStatusParser();

		if ("NumberEntry".equals(tagName))
			return new TNumberEntryParser();

		if (arrayContains(KNOWN_TAGS, tagName))
			return this;

		return super.getParser(tagName);
	}
}
