/*
 * Holds a snapshot of one call log group for the entry details screen: the group's call type, the
 * time and later-contact record of its latest entry, and the group's total call count. Instances
 * are built only through the static factory and are Serializable.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.domain.LaterContact;

import java.io.Serializable;
import java.util.Date;

public class CallLogEntryInfo implements Serializable
{
    public final CallLogEntryType type;
    /**
     * Package-private, so EntryDetailsCallStatusLayout in this package reads the date and the
     * count directly.
     */
    final Date lastCallDate;
    final int totalCalls;
    public final LaterContact laterContact;

    /**
     * The date and later contact both come from getLatestCallLogEntry. A group of four calls gives
     * totalCalls 4, which the call status layout later shows as a " (4)" suffix on its title.
     */
    public static CallLogEntryInfo create(final CallLogEntryGroup callLogEntryGroup)
    {

        Date lastCallDate = callLogEntryGroup.getLatestCallLogEntry().timeStamp;
        LaterContact laterContact = callLogEntryGroup.getLatestCallLogEntry().laterContact;

        return new CallLogEntryInfo(callLogEntryGroup.type, lastCallDate, callLogEntryGroup.getTotalCount(), laterContact);
    }

    private CallLogEntryInfo(final CallLogEntryType type, final Date lastCallDate, final int totalCalls, final LaterContact laterContact)
    {
        this.type = type;
        this.lastCallDate = lastCallDate;
        this.totalCalls = totalCalls;
        this.laterContact = laterContact;
    }
}
