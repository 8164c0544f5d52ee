/*
 * Flattens a CallLogEntry into a Parcel field by field and rebuilds it on the receiving side. The
 * write order is timestamp, number, type, name and address strings, the two coordinates behind
 * presence flags, and then source. The private constructor reads in exactly that order, so adding
 * or moving a field means editing both methods together. Null strings pass through as null, but a
 * missing timestamp does not survive unchanged.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.Date;

public class CallLogEntryParcel implements Parcelable {
    private CallLogEntry callLogEntry;

    public CallLogEntry getCallLogEntry() {
        return callLogEntry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CallLogEntryParcel(CallLogEntry callLogEntry) {
        this.callLogEntry = callLogEntry;
    }

    @Override
    public void writeToParcel(Parcel callLogEntryParcel, int flags) {
        // A null timestamp is written as 0. The reader always builds a Date from the long, so it
        // comes back as Date(0), the epoch, rather than null.
        callLogEntryParcel.writeLong(callLogEntry.timeStamp != null ? callLogEntry.timeStamp.getTime() : 0);
        // Only the number's actual-number string is sent; the reader rebuilds the object with
        // PhoneNumber.parse.
        callLogEntryParcel.writeString(callLogEntry.phoneNumber != null ? callLogEntry.phoneNumber.getActualNumber() : null);
        // The type must be non-null on write, although the reader accepts a null string and leaves
        // the type null.
        callLogEntryParcel.writeString(callLogEntry.type.toString());
        callLogEntryParcel.writeString(callLogEntry.lastName);
        callLogEntryParcel.writeString(callLogEntry.firstName);
        callLogEntryParcel.writeString(callLogEntry.streetAddress);
        callLogEntryParcel.writeString(callLogEntry.postalCode);
        callLogEntryParcel.writeString(callLogEntry.city);

        // Each coordinate is preceded by a presence flag so that null values round-trip
        if (callLogEntry.latitude != null) {
            callLogEntryParcel.writeInt(1);
            callLogEntryParcel.writeDouble(callLogEntry.latitude);
        } else {
            callLogEntryParcel.writeInt(0);
        }

        if (callLogEntry.longitude != null) {
            callLogEntryParcel.writeInt(1);
            callLogEntryParcel.writeDouble(callLogEntry.longitude);
        } else {
            callLogEntryParcel.writeInt(0);
        }
        callLogEntryParcel.writeString(callLogEntry.source);
    }

    public static final Parcelable.Creator<CallLogEntryParcel> CREATOR = new Parcelable.Creator<CallLogEntryParcel>() {
        @Override
        public CallLogEntryParcel createFromParcel(Parcel parcel) {
            return new CallLogEntryParcel(parcel);
        }

        @Override
        public CallLogEntryParcel[] newArray(int size) {
            return new CallLogEntryParcel[size];
        }
    };

    private CallLogEntryParcel(Parcel parcel) {
        callLogEntry = new CallLogEntry();
        callLogEntry.timeStamp = new Date(parcel.readLong());

        String nr = parcel.readString();
        callLogEntry.phoneNumber = nr != null ? PhoneNumber.parse(nr) : null;

        String type = parcel.readString();
        callLogEntry.type = type != null ? CallLogEntryType.valueOf(type) : null;
        callLogEntry.lastName = parcel.readString();
        callLogEntry.firstName = parcel.readString();
        callLogEntry.streetAddress = parcel.readString();
        callLogEntry.postalCode = parcel.readString();
        callLogEntry.city = parcel.readString();
        // The ternary evaluates the flag read before deciding whether to read a double. For
        // latitude 59.9 the stream holds 1 then 59.9 and the value is read; for null it holds only
        // 0 and no double is consumed, which keeps the longitude flag in the right position.
        callLogEntry.latitude = parcel.readInt() != 0 ? parcel.readDouble() : null;
        callLogEntry.longitude = parcel.readInt() != 0 ? parcel.readDouble() : null;
        callLogEntry.source = parcel.readString();
    }
}
