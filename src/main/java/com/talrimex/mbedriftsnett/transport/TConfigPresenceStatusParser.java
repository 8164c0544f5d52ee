/*
 * Fills a TConfigPresenceStatus from the reasonId and toDate tags, read as Integer and Long. Other
 * tags go to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TConfigPresenceStatusParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "reasonId",
    "toDate",
  };

  @Override public Object createInstance() {
    return new TConfigPresenceStatus();
  }

  @Override public void setField(Object result, String name, String value) {
    TConfigPresenceStatus o = (TConfigPresenceStatus) result;
    // Because the targets are boxed, a reply missing either tag leaves that field null rather than
    // 0. Readers must check for null before unboxing.
    if ("reasonId".equals(name))
      o.reasonId = FieldParserUtils.parse_Integer(value);
    else if ("toDate".equals(name))
      o.toDate = FieldParserUtils.parse_Long(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TConfigPresenceStatus o = (TConfigPresenceStatus) result;
    super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
