/*
 * Values that TContactPresenceParser accepts in a networkState tag, matched by exact name.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TNetworkState {
	IN_CALL, ATTACHED, DETACHED;
}
