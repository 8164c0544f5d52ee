/*
 * Assembles a TForwardingInfo. setField reads switchBoardNumber as text, while getParser gives
 * busy, noreply and presence each a new TForwardingElementParser, and setObjectField stores the
 * built element under the same name. Tags beyond these four go to BaseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import no.giantleap.codemonkey.xmlparser.BaseParser;
import no.giantleap.codemonkey.xmlparser.FieldParserUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

public class TForwardingInfoParser extends BaseParser {
    private static final String KNOWN_TAGS[] = new String[]{"switchBoardNumber", "busy", "noreply", "presence"};

	public TForwardingInfoParser() {
	}

	public Object createInstance() {
		return new TForwardingInfo();
	}

	public void setField(Object object, String name, String value) {
		TForwardingInfo con = (TForwardingInfo) object;
		if ("switchBoardNumber".equals(name)) {
			con.switchBoardNumber = FieldParserUtils.parse_String(value);
		} else {
			super.setField(object, name, value);
		}
	}

	public void setObjectField(Object object, String name, Object value) {
		TForwardingInfo con = (TForwardingInfo) object;
		// These are plain assignments, so if a tag repeats, the last element built for it wins.
		if ("busy".equals(name)) {
			con.busy = (TForwardingElement) value;
        } else if ("noreply".equals(name)) {
            con.noreply = (TForwardingElement) value;
        } else if ("presence".equals(name)) {
            con.presence = (TForwardingElement) value;
        }
		else {
			super.setObjectField(object, name, value);
		}
	}

	public TagParser getParser(String tag) {
		// These checks come before the known-tags test, which would otherwise return this for
		// busy, noreply and presence and leave them without a child parser.
		if ("busy".equals(tag)) {
			return new TForwardingElementParser();
        } else if ("noreply".equals(tag)) {
            return new TForwardingElementParser();
        } else if ("presence".equals(tag)) {
            return new TForwardingElementParser();
		} else if (arrayContains(KNOWN_TAGS, tag)) {
			return this;
		} else {
			return super.getParser(tag);
		}
	}

}
