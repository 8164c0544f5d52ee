/*
 * Writes a switchboard-number model as one switchBoardNumbers element holding name then number; a
 * null model produces no output.
 */
package com.talrimex.mbedriftsnett.transport;

import com.tortevio.aquarius_xml.marshalling.Writable;
import com.tortevio.aquarius_xml.marshalling.writer.Writer;

public class WSwitchBoardNumberWriter implements Writable<TSwitchBoardNumber> {

    @SuppressWarnings("WeakerAccess")
    public static final WSwitchBoardNumberWriter INSTANCE = new WSwitchBoardNumberWriter();
    private static final String ELEMENT = "switchBoardNumbers";

    @Override
    public void write(TSwitchBoardNumber model, Writer writer) {
        if (model != null) {
            writer.start(ELEMENT);
            writer.appendElement("name", model.name);
            writer.appendElement("number", model.number);
            writer.end(ELEMENT);
        }
    }

}
