/*
 * Defines the two values a OneNumber mode can take: serial or parallel.
 */
package com.talrimex.mbedriftsnett.transport;

/** OneNumber mode */
public enum TOneNumberMode
{
	/**
	 * Declared first, so its ordinal() is 0 and PARALLEL's is 1.
	 */
	SERIAL,
	PARALLEL
}
