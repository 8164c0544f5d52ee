/*
 * Builds a TRegistrationResponse from the Status, Message and SecurityToken child tags. getParser
 * keeps those three tags on this parser and setField converts them. All other tags and any nested
 * objects go to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TRegistrationResponseParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"Status",
		"Message",
		"SecurityToken",
	};
	
	@Override
	public Object createInstance()
	{
		return new TRegistrationResponse();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
		TRegistrationResponse registrationResponse = (TRegistrationResponse) target;
		
		 // Status is converted with TRegistrationResponseCode.valueOf, so the text must match a
		 // constant name exactly. OK works, while an unlisted code or different letter case throws
		 // IllegalArgumentException.
		 if ("Status".equals(tagName))
			registrationResponse.Status = TRegistrationResponseCode.valueOf(value);
		 else if ("Message".equals(tagName))
			registrationResponse.Message = FieldParserUtils.parse_String(value);
		 else if ("SecurityToken".equals(tagName))
			registrationResponse.SecurityToken = FieldParserUtils.parse_String(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TRegistrationResponse registrationResponse = (TRegistrationResponse) target;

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
