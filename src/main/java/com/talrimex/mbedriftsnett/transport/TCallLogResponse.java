/*
 * Serializable reply that holds call log entries alongside a presence array.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TCallLogResponse implements Serializable {
  public TEntryArray entries;
  public TPresenceArray presences;
}
