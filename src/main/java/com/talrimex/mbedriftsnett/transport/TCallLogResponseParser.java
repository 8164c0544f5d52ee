/*
 * Builds a TCallLogResponse from two nested elements. entries goes to a new TEntryArrayParser and
 * presences to a new TPresenceArrayParser, and setObjectField stores the object that arrives under
 * each name with a cast. The class has no text fields, so setField only passes values through.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TCallLogResponseParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "entries",
    "presences",
  };

  @Override public Object createInstance() {
    return new TCallLogResponse();
  }

  @Override public void setField(Object result, String name, String value) {
    TCallLogResponse o = (TCallLogResponse) result;
    super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TCallLogResponse o = (TCallLogResponse) result;
    if ("entries".equals(name))
      o.entries = (TEntryArray) value;
    else if ("presences".equals(name))
      o.presences = (TPresenceArray) value;
    else
      super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    // These checks run before KNOWN_TAGS, which lists both names, so the nested parsers take
    // precedence.
    if ("entries".equals(tagName))
      return new TEntryArrayParser();
    if ("presences".equals(tagName))
      return new TPresenceArrayParser();
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
