/*
 * Answers when a given number last called, was called or was missed, using a list of call log
 * entries. The constructor keeps only the entries for that number, sorted newest first, so each
 * getter returns the timestamp of the first matching entry, or null when none matches.
 */
package com.talrimex.mbedriftsnett.callog;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class CallLogInfoHelper {

    // Newest entries first
    private static Comparator<CallLogEntry> timestampComparator = new Comparator<CallLogEntry>() {
        @Override
        public int compare(CallLogEntry lhs, CallLogEntry rhs) {
            // The arguments are swapped so that later timestamps sort first; with 200 and 100, the
            // 200 entry comes before the 100 entry.
            return Long.compare(rhs.timeStamp.getTime(), lhs.timeStamp.getTime());
        }
    };

    private List<CallLogEntry> entries;

    public CallLogInfoHelper(List<CallLogEntry> entries, PhoneNumber number) {
        this.entries = filter(entries, number);
    }

    public static List<CallLogEntry> filter(List<CallLogEntry> entries, PhoneNumber number) {
        List<CallLogEntry> filteredList = new ArrayList<CallLogEntry>();

        for (CallLogEntry e : entries) {
            // Matching uses PhoneNumber.equals; the input list is left unchanged and a new list is
            // returned.
            if (e.phoneNumber.equals(number)) {
                filteredList.add(e);
            }
        }

        Collections.sort(filteredList, timestampComparator);

        return filteredList;
    }

    public Date getDateOfLastIncoming() {

        for (CallLogEntry entry : this.entries) {
            if (entry.type == CallLogEntryType.INCOMING) {
                return entry.timeStamp;
            }
        }

        return null;
    }

    public Date getDateOfLastCall() {
        // The list is sorted, so index 0 is the newest call; an empty list gives null.
        return (entries.size() > 0) ? entries.get(0).timeStamp : null;
    }

    public Date getDateOfLastOutgoing() {
        for (CallLogEntry entry : this.entries) {
            if (entry.type == CallLogEntryType.OUTGOING) {
                return entry.timeStamp;
            }
        }

        return null;
    }

    public Date getDateOfLastMissed() {
        for (CallLogEntry entry : this.entries) {
            if (entry.type == CallLogEntryType.MISSED) {
                return entry.timeStamp;
            }
        }

        return null;
    }

}
