package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/** TPresence */
public class TPresence implements Serializable
{
	/** Number. On the format IDxxx if presence for own company (short or long)
	 * or long format if public presence */
	public String key;

	/** AbsenceReason Id. Only set for away */
	public int absence_reason_id;

	/** To date. Only set for away */
	public Long to_date;

	/** Availability status */
	public TAvailabilityStatus avail_status;
}
