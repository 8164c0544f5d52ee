/*
 * Wraps a Presence so it can be passed through an Android Parcel. writeToParcel writes four values
 * in a fixed order: key, reason id, status and end time. The private Parcel constructor reads them
 * back in that same order. Status travels as its enum constant name and toDate as decimal text,
 * and a missing one is written as null so the reader can restore null. If the write order changes
 * without the read order, every field after the change is read wrongly.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.Presence;

public class PresenceParcel implements Parcelable {

    private Presence presence;

    public PresenceParcel(Presence presence) {
        this.presence = presence;
    }

    public Presence getPresence() {
        return presence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(presence.key);
        dest.writeInt(presence.reasonId);
        // Writing null for a missing status keeps the read side from calling valueOf, which it
        // skips on null.
        dest.writeString(presence.status != null ? presence.status.toString() : null);
        if (presence.toDate != null) {
            dest.writeString(presence.toDate.toString());
        } else {
            dest.writeString(null);
        }
    }

    public static final Parcelable.Creator<PresenceParcel> CREATOR = new Parcelable.Creator<PresenceParcel>() {
            public PresenceParcel createFromParcel(Parcel src) {
                return new PresenceParcel(src);
            }

            public PresenceParcel[] newArray(int size) {
                return new PresenceParcel[size];
            }
        };

    private PresenceParcel(Parcel src) {
        presence = new Presence();
        presence.key = src.readString();
        presence.reasonId = src.readInt();
        String statusString = src.readString();
        if  (statusString != null) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches any
            // AvailabilityStatus constant.
            presence.status =AvailabilityStatus.valueOf(statusString);
        }
        String toDateString = src.readString();
        if (toDateString != null) {
            // Long.decode reads back the decimal text written by toString, so "1500" becomes 1500.
            presence.toDate = Long.decode(toDateString);
        } else {
            presence.toDate = null;
        }
    }
}
