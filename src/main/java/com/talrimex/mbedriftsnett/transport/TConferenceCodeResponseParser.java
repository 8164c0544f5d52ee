/*
 * Fills a TConferenceCodeResponse from the Status and Code tags, reading both as strings.
 * getParser keeps this parser for both tags, and everything else goes to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TConferenceCodeResponseParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "Status",
    "Code",
  };

  @Override public Object createInstance() {
    return new TConferenceCodeResponse();
  }

  @Override public void setField(Object result, String name, String value) {
    TConferenceCodeResponse o = (TConferenceCodeResponse) result;
    // Tag names are compared case-sensitively, so lower-case status or code would miss these
    // branches and reach the base class.
    if ("Status".equals(name))
      o.Status = FieldParserUtils.parse_String(value);
    else if ("Code".equals(name))
      o.Code = FieldParserUtils.parse_String(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TConferenceCodeResponse o = (TConferenceCodeResponse) result;
    super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
