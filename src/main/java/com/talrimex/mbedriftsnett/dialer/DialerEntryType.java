/*
 * Kinds of source that a DialerEntry's type field can name.
 */
package com.talrimex.mbedriftsnett.dialer;

public enum DialerEntryType {
	LocalContact,
	FavoriteEntry,
	CallLog,
	DialerCallLog
}
