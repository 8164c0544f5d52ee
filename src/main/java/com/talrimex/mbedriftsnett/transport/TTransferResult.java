package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/**
 * Outcome of an operation, read from a result tag as OK or ERROR.
 */
public class TTransferResult implements Serializable
{
	/** Result of operation */
	public TTransferResultType result;
}
