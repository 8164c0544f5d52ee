/*
 * Groups call-log entries that share a phone number and call type for display. Entries are added
 * to the public list by the caller. The getters scan it, in most cases returning the first
 * non-null value found in list order. The name comes from the first entry, and the source comes
 * from the entry with the latest timestamp.
 */
package com.talrimex.mbedriftsnett.domain;

import android.net.Uri;

import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogEntryGroup {
    public List<CallLogEntry> entries;
    public PhoneNumber phoneNumber;
    public CallLogEntryType type;
    public Uri entryImageUri;
    public Uri corporateImageUri;
    public Presence presence;

    public CallLogEntryGroup(PhoneNumber phoneNumber, CallLogEntryType type) {
        this.phoneNumber = phoneNumber;
        this.type = type;
        entries = new ArrayList<>();
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public String getName() {
        if (!entries.isEmpty()) {
            return entries.get(0).getFullName();
        } else {
            return "";
        }
    }

    /**
     * Starts from a placeholder dated at the epoch and keeps any entry strictly later. On equal
     * timestamps the earlier one in the list wins. An empty list returns the placeholder, not
     * null, so getSource then yields null.
     */
    public CallLogEntry getLatestCallLogEntry() {
        CallLogEntry latest = new CallLogEntry();
        latest.timeStamp = new Date(0);

        for (CallLogEntry entry : entries) {
            if (entry.timeStamp.after(latest.timeStamp)) {
                latest = entry;
            }
        }

        return latest;
    }

    public String getFreeStatusText() {
        for (CallLogEntry entry : entries) {
            if (entry.freeTextStatus != null) return entry.freeTextStatus;
        }
        return null;
    }

    public String getAboutMeText() {
        for (CallLogEntry entry : entries) {
            if (entry.aboutMeText != null) return entry.aboutMeText;
        }
        return null;
    }

    public Uri getEntryImageUri() {
        for (CallLogEntry entry : entries) {
            if (entry.imageUrl != null) return entry.imageUrl;
        }
        return null;
    }

    public Uri getCorporateImageUri() {
        for (CallLogEntry entry : entries) {
            if (isMoveDirectory() && entry.corporateImageUri != null)
                return entry.corporateImageUri;
        }
        return null;
    }

    /**
     * Overwrites the flag on every pass, so the result is the last entry's flag. An empty list
     * gives false.
     */
    private boolean isMoveDirectory() {
        boolean isMoveDirectory = false;

        for (CallLogEntry entry : entries)
            isMoveDirectory = entry.isFromMoveDirectory;

        return isMoveDirectory;
    }

    /**
     * Treats a null list as 0, although the constructor always creates one.
     */
    public int getTotalCount() {
        return entries != null ? entries.size() : 0;
    }

    public String getSource() {
        return getLatestCallLogEntry().source;
    }

}
