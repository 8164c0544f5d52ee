/*
 * Maps the transport presence enum onto NumberEntryPresence, carrying over only AVAILABLE and
 * DO_NOT_DISTURB.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.NumberEntryPresence;
import com.talrimex.mbedriftsnett.transport.TNumberEntryPresence;

class NumberEntryPresenceMarshaller{

    public static NumberEntryPresence toNumberEntryPresence(TNumberEntryPresence presence) {
        // Needed because switching on a null enum throws NullPointerException.
        if(presence == null)
            return null;
        switch (presence) {
            case AVAILABLE:
                return NumberEntryPresence.AVAILABLE;
            case DO_NOT_DISTURB:
                return NumberEntryPresence.DO_NOT_DISTURB;
            // Any other transport constant becomes null, the same result as a missing presence.
            default:
                return null;
        }
    }
}
