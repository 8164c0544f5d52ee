/*
 * Values that TLaterContactParser accepts in a result tag, matched by exact name.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TLaterContactStatus {
	NO_LATER_CONTACT, NOT_CHECKED, NONE_SUCCESSFUL, CBIQ_BOOKED, CONTACT_ESTABLISHED;
}
