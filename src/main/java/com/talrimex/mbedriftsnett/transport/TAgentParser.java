/*
 * Fills a TAgent from the number, state, first-name and last-name tags, mapping the hyphenated tag
 * names to the camel-case fields. Unknown tags and any nested objects fall to the base parser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TAgentParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "number",
    "state",
    "first-name",
    "last-name",
  };

  @Override public Object createInstance() {
    return new TAgent();
  }

  @Override public void setField(Object result, String name, String value) {
    TAgent o = (TAgent) result;
    // state goes through TQueueState.valueOf, so its text must exactly match a constant name.
    // Anything else throws instead of leaving state null.
    if ("number".equals(name))
      o.number = FieldParserUtils.parse_String(value);
    else if ("state".equals(name))
      o.state = TQueueState.valueOf(value);
    else if ("first-name".equals(name))
      o.firstName = FieldParserUtils.parse_String(value);
    else if ("last-name".equals(name))
      o.lastName = FieldParserUtils.parse_String(value);
    else
      super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TAgent o = (TAgent) result;
    super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
