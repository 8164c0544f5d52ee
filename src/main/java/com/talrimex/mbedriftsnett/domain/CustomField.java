/*
 * Label/value pair that can travel either by Java serialization or as an Android Parcel.
 */
package com.talrimex.mbedriftsnett.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomField implements Serializable, Parcelable {

    public String label;
    public String value;

    public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel p) {
            return new CustomField(p);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    /**
     * Reads label then value, which must stay in the same order as writeToParcel writes them or
     * the fields swap.
     */
    public CustomField(Parcel p) {
        label = p.readString();
        value = p.readString();
    }

    public CustomField() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
    }
}
