/*
 * Fills a TActiveCall from its three child tags and passes other tags to the base parser. All
 * three are leaf tags, so getParser returns this parser for them and setObjectField adds nothing
 * of its own.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TActiveCallParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "number",
    "errorCode",
    "errorMessage",
  };

  @Override public Object createInstance() {
    return new TActiveCall();
  }

  @Override public void setField(Object result, String name, String value) {
    TActiveCall o = (TActiveCall) result;
    // errorCode goes straight through the enum's valueOf, so the text must be exactly
    // MULTIPLE_CALLS or OTHER. Any other text throws IllegalArgumentException, and null throws
    // NullPointerException.
    if ("number".equals(name))
      o.number = FieldParserUtils.parse_String(value);
    else if ("errorCode".equals(name))
      o.errorCode = TActiveCallErrorCode.valueOf(value);
    else if ("errorMessage".equals(name))
      o.errorMessage = FieldParserUtils.parse_String(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TActiveCall o = (TActiveCall) result;
    super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
