/*
 * Values that TForwardingElementParser accepts in a mode tag, matched by exact name.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TForwardingMode {
	PA, VOICEMAIL, SWITCHBOARD, USER_DEFINED, DISABLED;
}
