/*
 * Serializable holder for the entries that TEntryArrayParser reads.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TEntryArray implements Serializable {
	public TEntry[] entry;
}
