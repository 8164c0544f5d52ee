/*
 * Writes a hunt-group model as one huntgroups XML element holding activeAgents, number, name,
 * queuedCalls and, if present, state, in that order; a null model writes nothing.
 */
package com.talrimex.mbedriftsnett.transport;

import com.tortevio.aquarius_xml.marshalling.Writable;
import com.tortevio.aquarius_xml.marshalling.writer.Writer;

public class WHuntGroupWriter implements Writable<THuntGroup> {

    @SuppressWarnings("WeakerAccess")
    public static final WHuntGroupWriter INSTANCE = new WHuntGroupWriter();
    private static final String ELEMENT = "huntgroups";

    @Override
    public void write(THuntGroup model, Writer writer) {
        if (model != null) {
            writer.start(ELEMENT);
            writer.appendElement("activeAgents", model.activeAgents);
            writer.appendElement("number", model.number);
            writer.appendElement("name", model.name);
            writer.appendElement("queuedCalls", model.queuedCalls);
            // State is an object written as its toString text, so it is skipped when null instead
            // of being dereferenced.
            if (model.state != null) {
                writer.appendElement("state", model.state.toString());
            }
            writer.end(ELEMENT);
        }
    }

}
