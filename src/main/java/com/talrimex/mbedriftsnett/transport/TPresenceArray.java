package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/** Presence array */
public class TPresenceArray implements Serializable
{
	/** Zero or more presence entries */
	public TPresence[] presence;
}
