/*
 * Values that TEntryParser accepts in a type tag, matched by exact name.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TEntryType {
	OUTGOING, MISSED, INCOMING;
}
