/*
 * Values that TLaterContactParser accepts in a mode tag, matched by exact name.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TLaterContactMode {
	ORIGINATED_BY_CALLER, ORIGINATED_BY_AGENT, ORIGINATED_AS_CBIQ;
}
