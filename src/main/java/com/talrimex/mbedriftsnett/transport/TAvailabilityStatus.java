/*
 * Presence availability states, one of which a TContactPresence carries as availStatus.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TAvailabilityStatus {
  ONLINE,
  OFFLINE,
  BUSY,
  UNAVAILABLE,
}
