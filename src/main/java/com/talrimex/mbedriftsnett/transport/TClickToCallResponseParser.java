/*
 * Reads the result tag's text into a TClickToCallResponse, and every other tag, text or object,
 * goes to the base parser. The parser is public but the object it creates is package-private, so
 * code outside the package receives it only as Object.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TClickToCallResponseParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "result",
  };

  @Override public Object createInstance() {
    return new TClickToCallResponse();
  }

  @Override public void setField(Object result, String name, String value) {
    TClickToCallResponse o = (TClickToCallResponse) result;
    // A reply without a result tag leaves result null.
    if ("result".equals(name))
      o.result = FieldParserUtils.parse_String(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TClickToCallResponse o = (TClickToCallResponse) result;
    super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
