/*
 * Translates transport availability statuses ONLINE, OFFLINE, BUSY and UNAVAILABLE into
 * AvailabilityStatus by name. Null and any other constant return null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.transport.TAvailabilityStatus;

class PresenceStatusMarshaller {

    public static AvailabilityStatus toPresenceStatus(TAvailabilityStatus presenceStatus) {
        // Checked first because switching on a null enum throws NullPointerException.
        if(presenceStatus == null) {
            return null;
        }

        switch(presenceStatus) {
            case ONLINE:
                return AvailabilityStatus.ONLINE;
            case OFFLINE:
                return AvailabilityStatus.OFFLINE;
            case BUSY:
                return AvailabilityStatus.BUSY;
            case UNAVAILABLE:
                return AvailabilityStatus.UNAVAILABLE;
            default:
                return null;
        }
    }
}
