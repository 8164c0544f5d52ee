package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/** Corporate switchboard number */
public class TSwitchBoardNumber implements Serializable
{
	/** Number on the format IDxxxxx */
	public String number;

	/** Optional name */
	public String name;
}
