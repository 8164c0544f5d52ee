/*
 * Serialises a TConfiguration as one configuration element. Scalar settings are written directly,
 * and nested values are delegated to the other writers' shared instances, which place their
 * elements inside this one. The order of calls fixes the order of child elements in the output.
 */
package com.talrimex.mbedriftsnett.transport;

import com.tortevio.aquarius_xml.marshalling.Writable;
import com.tortevio.aquarius_xml.marshalling.writer.Writer;

public class WConfigurationWriter implements Writable<TConfiguration>
{
	public static final WConfigurationWriter INSTANCE = new WConfigurationWriter();
	
	private static final String ELEMENT = "configuration";
	
	@Override
	public void write(TConfiguration value, Writer out)
	{
		if (value == null)
			return;
		
		out.start(ELEMENT);
		
		out.appendElement("oneNumberNumbers", value.oneNumberNumbers);
		// Skipped when null, because calling toString on null would throw NullPointerException.
		if (value.oneNumberMode != null)
		{
			out.appendElement("oneNumberMode", value.oneNumberMode.toString());
		}
		out.appendElement("selectedANumber", value.selectedANumber);

		WConfigPresenceStatusWriter.INSTANCE.write(value.presenceStatus, out);
		
		// A null list is skipped entirely.
		if (value.switchBoardNumbers != null)
		{
			for (TSwitchBoardNumber switchBoardNumber: value.switchBoardNumbers)
				WSwitchBoardNumberWriter.INSTANCE.write(switchBoardNumber, out);
		}
		
		// Each reason becomes a separate absenceReasons element directly under configuration. Null
		// entries in the array produce nothing, because WAbsenceReasonWriter returns early.
		if (value.absenceReasons != null)
		{
			for (TAbsenceReason absenceReason: value.absenceReasons)
				WAbsenceReasonWriter.INSTANCE.write(absenceReason, out);
		}
		
		WForwardingInfoWriter.INSTANCE.write(value.callForwarding, out);
		
		if (value.huntGroups != null)
		{
			for (THuntGroup huntGroup: value.huntGroups)
				WHuntGroupWriter.INSTANCE.write(huntGroup, out);		
		}
		out.appendElement("voiceMail", value.voiceMail);
		out.appendElement("primaryNumber", value.primaryNumber);
		out.appendElement("roamingClickToCall", value.roamingClickToCall);
		
		out.end(ELEMENT);
	}
}
