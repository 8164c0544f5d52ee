/*
 * Two presence states, stored in NumberEntry's numberEntryPresence field.
 */
package com.talrimex.mbedriftsnett.domain;

public enum NumberEntryPresence {
    AVAILABLE, DO_NOT_DISTURB
}
