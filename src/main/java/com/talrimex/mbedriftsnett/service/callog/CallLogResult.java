/*
 * Bundles the call-log entries from one fetch with the presences returned alongside them; callers
 * can only read the presence map.
 */
package com.talrimex.mbedriftsnett.service.callog;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.Presence;

import java.util.List;
import java.util.Map;

public class CallLogResult {
    private final List<CallLogEntry> entries;
    public final Map<String, Presence> presenceMap;

    public CallLogResult(List<CallLogEntry> entries, Map<String,Presence> presences){
        this.entries = entries;
        this.presenceMap = presences;
    }
}
