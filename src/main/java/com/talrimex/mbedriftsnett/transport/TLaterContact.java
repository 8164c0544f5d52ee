/*
 * Serializable later-contact details nested in a TEntry; time is a primitive long that defaults to
 * 0.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TLaterContact implements Serializable {
	public TLaterContactStatus result;
	public TLaterContactMode mode;
	public String number;
	public String name;
	public String company;
	public long time;
}
