/*
 * Presence of a number entry, either available or do-not-disturb.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TNumberEntryPresence
{
	AVAILABLE,
	DO_NOT_DISTURB
}
