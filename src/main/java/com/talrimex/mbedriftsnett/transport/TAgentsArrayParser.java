/*
 * Collects repeated agent elements into a TAgentsArray. getParser hands each agent tag to a fresh
 * TAgentParser, and setObjectField passes each TAgent it receives, together with the current
 * array, to FieldParserUtils.append and keeps the array that comes back.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TAgentsArrayParser extends BaseParser {
  private static final String[] KNOWN_TAGS = {
    "agent",
  };

  @Override public Object createInstance() {
    return new TAgentsArray();
  }

  @Override public void setField(Object result, String name, String value) {
    TAgentsArray o = (TAgentsArray) result;
    super.setField(result, name, value);
  }

  @Override public void setObjectField(Object result, String name, Object value) {
    TAgentsArray o = (TAgentsArray) result;
    if ("agent".equals(name))
      o.agent = FieldParserUtils.append(o.agent, (TAgent) value);
    else
      super.setObjectField(result, name, value);
  }

  @Override public TagParser getParser(String tagName) {
    // This check comes before the KNOWN_TAGS check, which also lists agent. If the two were
    // swapped, agent tags would get this parser and no TAgentParser would be used.
    if ("agent".equals(tagName))
      return new TAgentParser();
    if (arrayContains(KNOWN_TAGS, tagName))
      return this;

    return super.getParser(tagName);
  }
}
