/*
 * Wraps a SwitchBoardNumber so it can be passed through an Android Parcel. It writes the name and
 * then the number as two strings. Android rebuilds the object through CREATOR, which calls the
 * Parcel constructor to read them back in that order.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.SwitchBoardNumber;

public class SwitchBoardNumberParcel implements Parcelable {

    private SwitchBoardNumber switchBoardNumber;

    public SwitchBoardNumberParcel(SwitchBoardNumber switchBoardNumber) {
        this.switchBoardNumber = switchBoardNumber;
    }

    public SwitchBoardNumber getSwitchBoardNumber() {
        return switchBoardNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(switchBoardNumber.name);
        dest.writeString(switchBoardNumber.number);
    }

    public static final Parcelable.Creator<SwitchBoardNumberParcel> CREATOR = new Parcelable.Creator<SwitchBoardNumberParcel>() {
            public SwitchBoardNumberParcel createFromParcel(Parcel src) {
                return new SwitchBoardNumberParcel(src);
            }

            public SwitchBoardNumberParcel[] newArray(int size) {
                return new SwitchBoardNumberParcel[size];
            }
        };

    /**
     * Reads in exactly the order writeToParcel writes. Swapping either side would silently
     * exchange name and number rather than fail.
     */
    public SwitchBoardNumberParcel(Parcel src) {
        switchBoardNumber = new SwitchBoardNumber();
        switchBoardNumber.name = src.readString();
        switchBoardNumber.number = src.readString();
    }
}
