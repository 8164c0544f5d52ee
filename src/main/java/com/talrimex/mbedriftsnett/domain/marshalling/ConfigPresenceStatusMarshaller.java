/*
 * Copies a transport configured presence status, made of an absence reason id and an optional end
 * date, into the domain ConfigPresenceStatus. A null input gives null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.ConfigPresenceStatus;
import com.talrimex.mbedriftsnett.transport.TConfigPresenceStatus;

class ConfigPresenceStatusMarshaller {
    public static ConfigPresenceStatus toConfigPresence(TConfigPresenceStatus tConfigPresenceStatus) {
        if (tConfigPresenceStatus == null) {
            return null;
        }
        ConfigPresenceStatus status = new ConfigPresenceStatus();
        status.reasonId = tConfigPresenceStatus.reasonId;
        // toDate is assigned only when present, so a missing end date leaves the domain field at
        // its own default.
        if (tConfigPresenceStatus.toDate != null) {
            status.toDate = tConfigPresenceStatus.toDate;
        }
        return status;
    }
}
