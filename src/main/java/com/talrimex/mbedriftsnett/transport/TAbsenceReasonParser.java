/*
 * Turns one absence-reason element into a TAbsenceReason. createInstance makes the empty object,
 * getParser keeps this parser for the five child tags, and setField converts each child's text
 * into the matching field. Tags it does not know go to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TAbsenceReasonParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "id",
    "description",
    "unlimitedDuration",
    "defaultDuration",
    "defaultDurationRelative",
  };

  @Override public Object createInstance() {
    return new TAbsenceReason();
  }

  @Override public void setField(Object result, String name, String value) {
    TAbsenceReason o = (TAbsenceReason) result;
    // Tag names are matched exactly and case-sensitively. A tag missing from the reply leaves its
    // field at the Java default, so id becomes 0 and the two flags become false.
    if ("id".equals(name))
      o.id = FieldParserUtils.parse_int(value);
    else if ("description".equals(name))
      o.description = FieldParserUtils.parse_String(value);
    else if ("unlimitedDuration".equals(name))
      o.unlimitedDuration = FieldParserUtils.parse_boolean(value);
    else if ("defaultDuration".equals(name))
      o.defaultDuration = FieldParserUtils.parse_String(value);
    else if ("defaultDurationRelative".equals(name))
      o.defaultDurationRelative = FieldParserUtils.parse_boolean(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TAbsenceReason o = (TAbsenceReason) result;
    super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
