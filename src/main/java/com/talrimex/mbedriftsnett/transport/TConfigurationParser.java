/*
 * Reads the configuration reply into one TConfiguration. setField converts the text tags: two are
 * repeating string lists and one is an enum. Six tags open nested elements, and getParser returns
 * a new child parser for each. setObjectField stores the result either as a single object or
 * through append for list tags. Any other tag is left to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TConfigurationParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "oneNumberNumbers",
    "oneNumberMode",
    "altANumbers",
    "selectedANumber",
    "presenceStatus",
    "switchBoardNumbers",
    "absenceReasons",
    "callForwarding",
    "huntGroups",
    "voiceMail",
    "primaryNumber",
    "roamingClickToCall",
    "huntGroupNumber",
    "userProfile",
  };

  @Override public Object createInstance() {
    return new TConfiguration();
  }

  @Override public void setField(Object result, String name, String value) {
    TConfiguration o = (TConfiguration) result;
    // oneNumberNumbers and altANumbers hand the raw text to append with the current array, without
    // parsing it. oneNumberMode uses valueOf and throws on any text that is not exactly a constant
    // name.
    if ("oneNumberNumbers".equals(name))
      o.oneNumberNumbers = FieldParserUtils.append(o.oneNumberNumbers, value);
    else if ("oneNumberMode".equals(name))
      o.oneNumberMode = TOneNumberMode.valueOf(value);
    else if ("altANumbers".equals(name))
      o.altANumbers = FieldParserUtils.append(o.altANumbers, value);
    else if ("selectedANumber".equals(name))
      o.selectedANumber = FieldParserUtils.parse_String(value);
    else if ("voiceMail".equals(name))
      o.voiceMail = FieldParserUtils.parse_Boolean(value);
    else if ("primaryNumber".equals(name))
      o.primaryNumber = FieldParserUtils.parse_String(value);
    else if ("roamingClickToCall".equals(name))
      o.roamingClickToCall = FieldParserUtils.parse_Boolean(value);
    else if ("huntGroupNumber".equals(name))
      o.huntGroupNumber = FieldParserUtils.parse_String(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TConfiguration o = (TConfiguration) result;
    // switchBoardNumbers, absenceReasons and huntGroups go through append. presenceStatus,
    // callForwarding and userProfile are simply assigned, so a repeat of one of those replaces the
    // earlier value.
    if ("presenceStatus".equals(name))
      o.presenceStatus = (TConfigPresenceStatus) value;
    else if ("switchBoardNumbers".equals(name))
      o.switchBoardNumbers = FieldParserUtils.append(o.switchBoardNumbers, (TSwitchBoardNumber) value);
    else if ("absenceReasons".equals(name))
      o.absenceReasons = FieldParserUtils.append(o.absenceReasons, (TAbsenceReason) value);
    else if ("callForwarding".equals(name))
      o.callForwarding = (TForwardingInfo) value;
    else if ("huntGroups".equals(name))
      o.huntGroups = FieldParserUtils.append(o.huntGroups, (THuntGroup) value);
    else if ("userProfile".equals(name))
      o.userProfile = (TUserProfile) value;
    else
      super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    // These checks must stay ahead of the KNOWN_TAGS check, because KNOWN_TAGS also names all six.
    // Otherwise those tags would get this parser and no child object would be built.
    if ("presenceStatus".equals(tagName))
      return new TConfigPresenceStatusParser();
    if ("switchBoardNumbers".equals(tagName))
      return new TSwitchBoardNumberParser();
    if ("absenceReasons".equals(tagName))
      return new TAbsenceReasonParser();
    if ("callForwarding".equals(tagName))
      return new TForwardingInfoParser();
    if ("huntGroups".equals(tagName))
      return new THuntGroupParser();
    if ("userProfile".equals(tagName))
      return new TUserProfileResponeParser();
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
