/*
 * Reads the single Status tag of a TTokenRegistrationResponse as text. Other tags and any nested
 * objects are left to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TTokenRegistrationResponseParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"Status",
	};
	
	@Override
	public Object createInstance()
	{
		return new TTokenRegistrationResponse();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TTokenRegistrationResponse registrationResponse = (TTokenRegistrationResponse) target;
		
		 // Unlike TRegistrationResponseParser, this parser keeps Status as a string rather than an
		 // enum, so any text is accepted and nothing throws on an unexpected value.
		 if ("Status".equals(tagName))
			registrationResponse.Status = FieldParserUtils.parse_String(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TTokenRegistrationResponse registrationResponse = (TTokenRegistrationResponse) target;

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
