/*
 * Builds a domain Presence from a transport presence. It copies the key, absence reason id and end
 * date as they are and translates the availability enum.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.transport.TAvailabilityStatus;
import com.talrimex.mbedriftsnett.transport.TPresence;

public class PresenceMarshaller {

    public static Presence toPresence(TPresence presence) {
        if (presence == null)
            return null;

        Presence p = new Presence();
        // A null or unlisted availability yields a null status, while key, reasonId and toDate are
        // still copied.
        p.status = toPresenceStatus(presence.avail_status);
        p.key = presence.key;
        // The reason id is kept as the raw value; it is not resolved to an AbsenceReason here.
        p.reasonId = presence.absence_reason_id;
        p.toDate = presence.to_date;
        return p;
    }

    /**
     * Uses the same name-for-name mapping as PresenceStatusMarshaller.toPresenceStatus. A null
     * input, or any constant other than the four listed, returns null.
     */
    private static AvailabilityStatus toPresenceStatus(TAvailabilityStatus presenceStatus) {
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
