/*
 * Writes a forwarding-info model as one callForwarding XML element: switchboardNumber first, then
 * the optional busy, noreply and presence children in that fixed order. A null model writes
 * nothing, and each start is paired with an end of the same name so the output stays nested.
 */
package com.talrimex.mbedriftsnett.transport;

import com.tortevio.aquarius_xml.marshalling.Writable;
import com.tortevio.aquarius_xml.marshalling.writer.Writer;

public class WForwardingInfoWriter implements Writable<TForwardingInfo> {

    private static final String ELEMENT = "callForwarding";

    public static final WForwardingInfoWriter INSTANCE = new WForwardingInfoWriter();

    @Override
    public void write(TForwardingInfo model, Writer writer) {
        if (model != null) {
            writer.start(ELEMENT);
            writer.appendElement("switchboardNumber", model.switchBoardNumber);
            appendForwardingElement(model.busy, "busy", writer);
            appendForwardingElement(model.noreply, "noreply", writer);
            appendForwardingElement(model.presence, "presence", writer);
            writer.end(ELEMENT);
        }
    }

    /**
     * Writes one forwarding child named by element and skips it entirely when null; mode is
     * written only when set, as its toString text, while delay, forwardTo and forwardToName are
     * always passed to the writer.
     */
    private void appendForwardingElement(TForwardingElement forwardingElement, String element, Writer writer) {
        if (forwardingElement != null) {
            writer.start(element);
            if (forwardingElement.mode != null) {
                writer.appendElement("mode", forwardingElement.mode.toString());
            }
            writer.appendElement("delay", forwardingElement.delay);
            writer.appendElement("forwardTo", forwardingElement.forwardTo);
            writer.appendElement("forwardToName", forwardingElement.forwardToName);
            writer.end(element);
        }
    }

}
