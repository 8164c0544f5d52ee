/*
 * Direction of a call-log entry, which selects its icon in CallLogEntry.
 */
package com.talrimex.mbedriftsnett.domain;

public enum CallLogEntryType {
  INCOMING, OUTGOING, MISSED
}
