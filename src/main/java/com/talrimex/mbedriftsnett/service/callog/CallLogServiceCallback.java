/*
 * Callback for a call log update: success hands over the entries with presences by key, and
 * failure carries no details.
 */
package com.talrimex.mbedriftsnett.service.callog;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.Presence;

import java.util.List;
import java.util.Map;

public interface CallLogServiceCallback {
    void onCallLogUpdateSuccess(List<CallLogEntry> entries, Map<String, Presence> presenceMap);
    void callLogUpdateFailure();
}
