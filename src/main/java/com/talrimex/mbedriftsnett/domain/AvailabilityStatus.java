/*
 * Serializable presence availability of a contact.
 */
package com.talrimex.mbedriftsnett.domain;

import java.io.Serializable;

public enum AvailabilityStatus implements Serializable {
    ONLINE, OFFLINE, BUSY, UNAVAILABLE
}
