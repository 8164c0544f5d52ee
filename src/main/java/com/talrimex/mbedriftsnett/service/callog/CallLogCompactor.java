/*
 * Collapses a call log into groups of consecutive calls to the same number with the same call
 * type. compact makes a new instance for each call because result builds up state. doCompact walks
 * the log in order and skips entries that have no phone number. Each remaining entry either joins
 * the last group or starts a new one. Only neighbouring matches merge: A incoming, A incoming, B
 * outgoing, A incoming gives three groups of sizes 2, 1 and 1.
 */
package com.talrimex.mbedriftsnett.service.callog;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;

import java.util.ArrayList;
import java.util.List;

class CallLogCompactor {
    private final ArrayList<CallLogEntryGroup> result = new ArrayList<>();
    private final List<CallLogEntry> log;

    private CallLogCompactor(List<CallLogEntry> log){
        this.log = log;
    }

    public static List<CallLogEntryGroup> compact(List<CallLogEntry> callLog) {
        return new CallLogCompactor(callLog).doCompact();
    }

    private List<CallLogEntryGroup> doCompact() {
        for (CallLogEntry entry : log) {
            if (entry.phoneNumber != null) {
                addOrAggregate(entry);
            }
        }
        return result;
    }

    private void addOrAggregate(CallLogEntry entry) {
        if (isDifferentFromPrevious(entry)) {
            add(entry);
        } else {
            aggregate(entry);
        }
    }

    private boolean isDifferentFromPrevious(CallLogEntry entry1) {
        return !areEqualCalls(entry1, getPreviousEntryGroup());
    }

    private CallLogEntryGroup getPreviousEntryGroup() {
        if (result.isEmpty()) return null;
        return result.get(result.size() - 1);
    }

    /**
     * A null group, as for the first entry, counts as different, so the first entry with a number
     * always starts a new group; numbers are compared with equals and types by identity.
     */
    private boolean areEqualCalls(CallLogEntry entry, CallLogEntryGroup group) {
        return group != null &&
               entry.phoneNumber != null &&
               group.phoneNumber != null &&
               entry.phoneNumber.equals(group.phoneNumber) &&
               entry.type == group.type;
    }


    private void add(CallLogEntry entry) {
        result.add(createGroup(entry));
    }

    private CallLogEntryGroup createGroup(CallLogEntry entry) {
        CallLogEntryGroup group = new CallLogEntryGroup(entry.phoneNumber, entry.type);
        group.entries.add(entry);
        return group;
    }

    private void aggregate(CallLogEntry entry) {
        if (getPreviousEntryGroup() != null) {
            getPreviousEntryGroup().entries.add(entry);
        }
    }
}
