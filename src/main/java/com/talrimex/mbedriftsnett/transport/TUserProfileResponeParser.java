/*
 * Fills a TUserProfile from three string tags, storing them under differently named fields.
 * freeTextStatus goes to freeStatusText, aboutMe to aboutMeText, and profilePictureUrl keeps its
 * name. Tags outside that list, and any nested objects, go to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import android.util.Log;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TUserProfileResponeParser extends BaseParser
{
	private static final String[] KNOWN_TAGS = new String[] {
		"freeTextStatus",
		"aboutMe",
		"profilePictureUrl",
	};

	@Override
	public Object createInstance()
	{
		return new TUserProfile();
	}

	@Override
	public void setField(Object target, String tagName, String value)
	{
        // Logs each tag and its raw value at verbose level before any conversion, so tags passed
        // on to the base parser are logged too.
        Log.v("IncomingCall", "TUserProfileResponseParser. TAG NAME: "+ tagName +" VALUE: " + value);
		TUserProfile profile = (TUserProfile) target;

		if ("freeTextStatus".equals(tagName))
			profile.freeStatusText = FieldParserUtils.parse_String(value);
		else if ("aboutMe".equals(tagName))
			profile.aboutMeText	= FieldParserUtils.parse_String(value);
		else if("profilePictureUrl".equals(tagName))
			profile.profilePictureUrl = FieldParserUtils.parse_String(value);
		else
			super.setField(target, tagName, value);
	}

	@Override
	public void setObjectField(Object target, String tagName, Object value)
	{
		TUserProfile profile = (TUserProfile) target;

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
