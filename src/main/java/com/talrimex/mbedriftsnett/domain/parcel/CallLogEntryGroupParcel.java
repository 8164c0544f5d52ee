/*
 * Wraps a CallLogEntryGroup so it can travel through a Parcel, keeping only its phone number,
 * type, first entry, presence and total count. writeToParcel emits these in a fixed order (number
 * string, type name, nested CallLogEntryParcel, nested PresenceParcel, count), and the private
 * constructor reads them in that same order. The rebuilt group holds at most one entry, while the
 * original total is carried separately and restored through setEntryCount.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;

public class CallLogEntryGroupParcel implements Parcelable {
    private CallLogEntryGroup entryGroup;

    public CallLogEntryGroup getEntryGroup() {
        return entryGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CallLogEntryGroupParcel(CallLogEntryGroup entryGroup) {
        this.entryGroup = entryGroup;
    }

    @Override
    public void writeToParcel(Parcel entryGroupParcel, int flags) {
        // A missing number is written as a null string; the reader checks for null and leaves the
        // phone number null instead of parsing.
        entryGroupParcel.writeString(entryGroup.phoneNumber != null ? entryGroup.phoneNumber.getActualNumber() : null);
        entryGroupParcel.writeString(entryGroup.type.toString());
        // Only the first entry is sent. A group with five entries arrives holding one entry, and
        // the count written below from getTotalCount is what carries the full total.
        if (entryGroup.entries != null && !entryGroup.entries.isEmpty()) {
            entryGroupParcel.writeParcelable(new CallLogEntryParcel(entryGroup.entries.get(0)), 0);
        } else {
            // A null parcelable is still written so the slot exists: the reader's readParcelable
            // returns null and the following reads stay aligned.
            entryGroupParcel.writeParcelable(null, 0);
        }
        if (entryGroup.presence != null) {
            entryGroupParcel.writeParcelable(new PresenceParcel(entryGroup.presence), 0);
        } else {
            entryGroupParcel.writeParcelable(null, 0);
        }
        entryGroupParcel.writeInt(entryGroup.getTotalCount());
    }

    public static final Parcelable.Creator<CallLogEntryGroupParcel> CREATOR = new Parcelable.Creator<CallLogEntryGroupParcel>() {
        @Override
        public CallLogEntryGroupParcel createFromParcel(Parcel parcel) {
            return new CallLogEntryGroupParcel(parcel);
        }

        @Override
        public CallLogEntryGroupParcel[] newArray(int size) {
            return new CallLogEntryGroupParcel[size];
        }
    };

    private CallLogEntryGroupParcel(Parcel parcel) {
        String nr = parcel.readString();
        PhoneNumber phoneNumber = null;
        if (nr != null) {
            phoneNumber = PhoneNumber.parse(nr);
        }

        String t = parcel.readString();
        CallLogEntryType type = null;
        if (t != null) {
            type = CallLogEntryType.valueOf(t);
        }
        entryGroup = new CallLogEntryGroup(phoneNumber, type);
        // The list is always created, so a rebuilt group has a non-null entries list even when no
        // entry was sent.
        entryGroup.entries = new ArrayList<>();

        // The nested class's own class loader is passed so the framework can instantiate it
        // through its CREATOR.
        CallLogEntryParcel entryParcel = parcel.readParcelable(CallLogEntryParcel.class.getClassLoader());
        if (entryParcel != null) {
            entryGroup.entries.add(entryParcel.getCallLogEntry());
        }

        PresenceParcel presenceParcel = parcel.readParcelable(PresenceParcel.class.getClassLoader());
        if (presenceParcel != null) {
            entryGroup.presence = presenceParcel.getPresence();
        }

        entryGroup.setEntryCount(parcel.readInt());
    }
}
