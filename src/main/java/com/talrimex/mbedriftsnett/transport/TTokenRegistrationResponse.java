package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/** Response for registration */
class TTokenRegistrationResponse implements Serializable
{
	/** OK is returned in this field at success */
	public String Status;
}
