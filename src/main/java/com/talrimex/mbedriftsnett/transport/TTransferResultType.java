/*
 * Two-valued outcome read from the result tag: OK or ERROR.
 */
package com.talrimex.mbedriftsnett.transport;

/** Result type */
public enum TTransferResultType
{
	OK,
	ERROR
}
