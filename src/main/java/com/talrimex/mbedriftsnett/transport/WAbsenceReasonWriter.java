/*
 * Serialises one TAbsenceReason as an absenceReasons element holding its five properties as child
 * elements. It keeps no per-call state, so the shared INSTANCE serves every caller.
 */
package com.talrimex.mbedriftsnett.transport;

import com.tortevio.aquarius_xml.marshalling.Writable;
import com.tortevio.aquarius_xml.marshalling.writer.Writer;

public class WAbsenceReasonWriter implements Writable<TAbsenceReason>
{
	public static final WAbsenceReasonWriter INSTANCE = new WAbsenceReasonWriter();
	
	private static final String ELEMENT = "absenceReasons";
	
	@Override
	public void write(TAbsenceReason value, Writer out)
	{
		// A null reason writes nothing at all, not even an empty element.
		if (value == null)
			return;
		
		out.start(ELEMENT);
		
		out.appendElement("defaultDuration", value.defaultDuration);
		out.appendElement("defaultDurationRelative", value.defaultDurationRelative);
		out.appendElement("description", value.description);
		out.appendElement("id", value.id);
		out.appendElement("unlimitedDuration", value.unlimitedDuration);
		
		out.end(ELEMENT);
	}
}
