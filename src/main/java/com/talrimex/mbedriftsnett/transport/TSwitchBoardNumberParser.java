/*
 * Fills a TSwitchBoardNumber from its number and name child tags, both kept as strings. getParser
 * claims only those two tags for this parser and hands every other tag, and any nested object, to
 * the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TSwitchBoardNumberParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"number",
		"name",
	};

	@Override
	public Object createInstance()
	{
		return new TSwitchBoardNumber();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TSwitchBoardNumber switchBoardNumber = (TSwitchBoardNumber) target;

		// A tag missing from the input leaves its field null, and a repeated tag overwrites, so
		// the last value wins.
		if ("number".equals(tagName))
			switchBoardNumber.number = FieldParserUtils.parse_String(value);
		else if ("name".equals(tagName))
			switchBoardNumber.name = FieldParserUtils.parse_String(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TSwitchBoardNumber switchBoardNumber = (TSwitchBoardNumber) target;
		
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
