/*
 * Writes a TConfigPresenceStatus as a presenceStatus element with reasonId and toDate children, in
 * that order, or writes nothing when the value is null.
 */
package com.talrimex.mbedriftsnett.transport;

import com.tortevio.aquarius_xml.marshalling.Writable;
import com.tortevio.aquarius_xml.marshalling.writer.Writer;

public class WConfigPresenceStatusWriter implements Writable<TConfigPresenceStatus>
{
	public static final WConfigPresenceStatusWriter INSTANCE = new WConfigPresenceStatusWriter();
	
	@Override
	public void write(TConfigPresenceStatus value, Writer out)
	{
		if (value == null)
			return;
		
		out.start("presenceStatus");
		
		out.appendElement("reasonId", value.reasonId);
		out.appendElement("toDate", value.toDate);
		
		out.end("presenceStatus");
	}
}
