/*
 * Display states for a later-contact flag.
 */
package com.talrimex.mbedriftsnett.domain;

public enum LaterContactFlagState {
  FILLED, OUTLINED, NONE
}
