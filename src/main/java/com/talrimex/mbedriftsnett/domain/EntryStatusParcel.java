/*
 * Carries a call count, a call-log entry type and a last-call time across an Android Parcel.
 * writeToParcel writes the int, the type's string form and the long in that order, and the private
 * parcel constructor reads them back in the same order, so the two must change together.
 */
package com.talrimex.mbedriftsnett.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class EntryStatusParcel implements Parcelable {
    public int totalCalls;
    public CallLogEntryType type;
    public long lastCallDate;

    @Override
    public int describeContents() {
        return 0;
    }

    public EntryStatusParcel(int totalCalls, CallLogEntryType type, long lastCallDate) {
        this.totalCalls = totalCalls;
        this.type = type;
        this.lastCallDate = lastCallDate;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(totalCalls);
        // The type must be non-null here, and valueOf on the reading side only succeeds if
        // toString yields the enum constant's name.
        parcel.writeString(type.toString());
        parcel.writeLong(lastCallDate);
    }

    public static final Parcelable.Creator<EntryStatusParcel> CREATOR = new Parcelable.Creator<EntryStatusParcel>() {
        @Override
        public EntryStatusParcel createFromParcel(Parcel parcel) {
            return new EntryStatusParcel(parcel);
        }

        @Override
        public EntryStatusParcel[] newArray(int size) {
            return new EntryStatusParcel[size];
        }
    };

    private EntryStatusParcel(Parcel parcel) {
        totalCalls = parcel.readInt();
        type = CallLogEntryType.valueOf(parcel.readString());
        lastCallDate = parcel.readLong();
    }
}
