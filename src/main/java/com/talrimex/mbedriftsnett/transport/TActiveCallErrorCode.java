/*
 * Error codes an active-call reply can carry, matched by exact constant name.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TActiveCallErrorCode {
  MULTIPLE_CALLS,
  OTHER,
}
