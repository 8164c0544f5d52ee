/*
 * Presence status in the configuration, with nullable reason id and end time.
 */
package com.talrimex.mbedriftsnett.domain;

public class ConfigPresenceStatus {
  public Integer reasonId;
  public Long toDate;
}
