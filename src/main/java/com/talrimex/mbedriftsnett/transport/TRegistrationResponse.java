package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/** Response for registration */
public class TRegistrationResponse implements Serializable
{
	public TRegistrationResponseCode Status;

	/** Optional message intended for user */
	public String Message;

	public String SecurityToken;
}
