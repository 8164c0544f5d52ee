/*
 * Which side originated a later-contact request.
 */
package com.talrimex.mbedriftsnett.domain;

public enum LaterContactMode {
  ORIGINATED_BY_CALLER, ORIGINATED_BY_AGENT, ORIGINATED_AS_CBIQ
}
