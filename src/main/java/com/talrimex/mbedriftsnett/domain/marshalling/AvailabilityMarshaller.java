/*
 * Derives a domain availability status, either from a configured presence status or from the
 * transport availability enum. Null input, or an unmatched value, gives null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.ConfigPresenceStatus;
import com.talrimex.mbedriftsnett.transport.TAvailabilityStatus;

class AvailabilityMarshaller {
    /**
     * A null presence or a null reasonId gives null. A reasonId of -1 means no absence reason and
     * maps to ONLINE. Any other id, such as 3, maps to UNAVAILABLE.
     */
    public static AvailabilityStatus toAvailabilityStatusFromConfigPresence(ConfigPresenceStatus presenceStatus) {
        if (presenceStatus == null || presenceStatus.reasonId == null) {
            return null;
        }
        boolean hasAbsenceReason = presenceStatus.reasonId != -1;
        AvailabilityStatus status = hasAbsenceReason ? AvailabilityStatus.UNAVAILABLE : AvailabilityStatus.ONLINE;
        return status;
    }

    public static AvailabilityStatus toAvailabilityStatus(TAvailabilityStatus tAvailabilityStatus) {
        if (tAvailabilityStatus == null) {
            return null;
        }
        AvailabilityStatus status;
        switch (tAvailabilityStatus) {
            case ONLINE:
                status = AvailabilityStatus.ONLINE;
                break;
            case OFFLINE:
                status = AvailabilityStatus.OFFLINE;
                break;
            case BUSY:
                status = AvailabilityStatus.BUSY;
                break;
            case UNAVAILABLE:
                status = AvailabilityStatus.UNAVAILABLE;
                break;
            // Constants without a domain counterpart give null instead of an exception.
            default:
                status = null;
        }
        return status;
    }
}
