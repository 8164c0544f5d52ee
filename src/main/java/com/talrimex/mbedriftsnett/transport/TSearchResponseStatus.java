/*
 * Outcome codes that a search response's Status tag is converted into.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TSearchResponseStatus
{
	OK,
	ACTIVATION_REQUIRED,
	SERVICE_UNAVAILABLE, 
	UNKNOWN
}
