/*
 * Fills a TTransferResult from its single result tag, converting the text to a
 * TTransferResultType. Other tags and any nested objects go to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TTransferResultParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"result",
	};

	@Override
	public Object createInstance()
	{
		return new TTransferResult();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TTransferResult transferResult = (TTransferResult) target;

		// valueOf accepts exactly OK or ERROR. Any other text, such as ok, throws
		// IllegalArgumentException, and a missing tag leaves result null.
		if ("result".equals(tagName))
			transferResult.result = TTransferResultType.valueOf(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TTransferResult transferResult = (TTransferResult) target;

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
