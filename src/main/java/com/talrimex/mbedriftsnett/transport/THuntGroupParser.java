/*
 * Fills a THuntGroup from its child tags. setField converts the number, name, count and state
 * tags, while each agents element goes to a fresh TAgentParser and setObjectField adds the
 * resulting TAgent to agentsArray. Anything else goes to BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class THuntGroupParser extends BaseParser {
	private static final String KNOWN_TAGS[] = new String[] { "number", "name", "activeAgents", "queuedCalls", "state",
			"totalAgents", "agents" };

	public THuntGroupParser() {
	}

	public Object createInstance() {
		return new THuntGroup();
	}

	public void setField(Object object, String name, String value) {
		THuntGroup con = (THuntGroup) object;
		if ("number".equals(name)) {
			con.number = FieldParserUtils.parse_String(value);
		} else if ("name".equals(name)) {
			con.name = FieldParserUtils.parse_String(value);
		} else if ("activeAgents".equals(name)) {
			con.activeAgents = FieldParserUtils.parse_Integer(value);
		} else if ("queuedCalls".equals(name)) {
			con.queuedCalls = FieldParserUtils.parse_Integer(value);
		} else if ("state".equals(name)) {
			con.state = TQueueState.valueOf(value);
		} else if ("totalAgents".equals(name)) {
			con.totalAgents = FieldParserUtils.parse_Integer(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		THuntGroup con = (THuntGroup) object;
		if ("agents".equals(name)) {
			// Each agents tag adds one TAgent, so a group with three agents elements ends with
			// three list items.
			con.agentsArray.add((TAgent) value);
		} else {
			super.setObjectField(object, name, value);
		}
	}

	public TagParser getParser(String tag) {
		// This check comes before KNOWN_TAGS, which also lists agents and would otherwise return
		// this parser instead of a TAgentParser.
		if ("agents".equals(tag)) {
			return new TAgentParser();
		} else if (arrayContains(KNOWN_TAGS, tag)) {
			return this;
		} else {
			return super.getParser(tag);
		}
	}

}
