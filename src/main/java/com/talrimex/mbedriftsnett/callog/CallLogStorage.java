package com.talrimex.mbedriftsnett.callog;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;

import java.util.List;

/**
 * Defines basic operations for a call log storage.
 */
interface CallLogStorage {
    boolean put(CallLogEntry idEntry);
    CallLogEntry get(String id);
    List<CallLogEntry> getLog();
    List<CallLogEntry> getLog(int numEntries);
    boolean clear();
}
