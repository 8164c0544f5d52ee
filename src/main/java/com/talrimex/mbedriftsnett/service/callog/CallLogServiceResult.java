/*
 * Converts a call log response from the transport layer into domain objects. Entries are
 * marshalled into CallLogEntry items, and presences are marshalled and then indexed by their key
 * field. All the work happens in the constructor, so the getters only return what it built.
 * wasSuccess always reports true, so this result stands for a response that arrived.
 */
package com.talrimex.mbedriftsnett.service.callog;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.marshalling.CallLogEntryMarshaller;
import com.talrimex.mbedriftsnett.domain.marshalling.PresenceMarshaller;
import com.talrimex.mbedriftsnett.transport.TCallLogResponse;
import com.talrimex.mbedriftsnett.transport.TEntry;
import com.talrimex.mbedriftsnett.transport.TPresence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogServiceResult implements ServiceResult {

    /**
     * Starts empty, so getEntries returns an empty list rather than null when the response has no
     * entry array.
     */
    private List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
    private Map<String, Presence> presenceMap;

    public CallLogServiceResult(TCallLogResponse result) {

        List<Presence> presences = new ArrayList<Presence>();

        // Requires result, result.entries and result.presences to be non-null; only the inner
        // arrays may be null, and a null array leaves the empty default in place.
        if(result.entries.entry != null) {
            entries = createDomainEntries(result.entries.entry);
        }
        if(result.presences.presence != null){
            presences = createDomainPresences(result.presences.presence);
        }

        presenceMap = createPresenceMap(presences);
    }

    @Override
    public boolean wasSuccess() {
        return true;
    }

    /**
     * Marshals each transport entry in array order; an empty array yields an empty list.
     */
    public List<CallLogEntry> createDomainEntries(TEntry[] tEntries) {

        List<CallLogEntry> dEntries = new ArrayList<CallLogEntry>();

        for(TEntry entry : tEntries) {
            dEntries.add(CallLogEntryMarshaller.toCallLogEntry(entry));
        }

        return dEntries;
    }

    public List<Presence> createDomainPresences (TPresence[] tPresences) {

        List<Presence> dPresences = new ArrayList<Presence>();

        for(TPresence presence : tPresences){
            dPresences.add(PresenceMarshaller.toPresence(presence));
        }

        return dPresences;
    }

    private Map<String, Presence> createPresenceMap(List<Presence> presences) {

        Map<String, Presence> presenceMap = new HashMap<String, Presence>();

        for (Presence presence : presences) {

            // A later presence with the same key replaces an earlier one, so keys A, B, A give a
            // map of two entries in which the second A wins.
            presenceMap.put(presence.key, presence);
        }

        return presenceMap;
    }

    public List<CallLogEntry> getEntries() {
        return entries;
    }

    public Map<String, Presence> getPresenceMap() {
        return presenceMap;
    }
}
