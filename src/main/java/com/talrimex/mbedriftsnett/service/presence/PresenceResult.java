/*
 * Turns a presence transport list into a map from phone number to domain presence. The map is left
 * empty when the transport or its list is null.
 */
package com.talrimex.mbedriftsnett.service.presence;

import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.marshalling.ContactPresenceMarshaller;
import com.talrimex.mbedriftsnett.service.DefaultSuccessResult;
import com.talrimex.mbedriftsnett.transport.TContactPresence;
import com.talrimex.mbedriftsnett.transport.TContactPresences;

import java.util.HashMap;
import java.util.Map;

class PresenceResult extends DefaultSuccessResult {

    private final Map<String, ContactPresence> presenceMap;

    public PresenceResult(TContactPresences transport) {
        // The map is created before the null checks, so getPresenceMap never returns null.
        presenceMap = new HashMap<>();

        if(transport != null && transport.contactPresence != null) {
            for(TContactPresence presence : transport.contactPresence) {
                // Entries are keyed by phone number, so a later entry with the same number
                // replaces an earlier one.
                presenceMap.put(presence.phonenumber, ContactPresenceMarshaller.toContactPresence(presence));
            }
        }
    }

    public Map<String, ContactPresence> getPresenceMap() {
        return presenceMap;
    }
}
