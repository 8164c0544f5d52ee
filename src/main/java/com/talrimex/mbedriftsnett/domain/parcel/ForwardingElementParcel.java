/*
 * Moves one ForwardingElement through a Parcel as four strings in order: name, number, mode and
 * delay. The mode enum travels by its string form, and a null mode is written as a null string so
 * that the following delay still lines up.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;

public class ForwardingElementParcel implements Parcelable {

	private ForwardingElement forwardingElement;

	public ForwardingElement getForwardingElement() {
		return forwardingElement;
	}

	public static final Parcelable.Creator<ForwardingElementParcel> CREATOR
			= new Parcelable.Creator<ForwardingElementParcel>() {
		public ForwardingElementParcel createFromParcel(Parcel in) {
			return new ForwardingElementParcel(in);
		}

		public ForwardingElementParcel[] newArray(int size) {
			return new ForwardingElementParcel[size];
		}
	};

	public ForwardingElementParcel(ForwardingElement forwardingElement) {
		this.forwardingElement = forwardingElement;
	}

	public ForwardingElementParcel(Parcel in) {
		forwardingElement = new ForwardingElement();
		forwardingElement.name = in.readString();
		forwardingElement.number = in.readString();
		String modeString = in.readString();
		if (modeString != null) {
			// valueOf needs the exact constant name, so this depends on ForwardingMode.toString
			// returning it; an unrecognised string throws IllegalArgumentException.
			forwardingElement.mode = ForwardingMode.valueOf(modeString);
		}
		forwardingElement.delay = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(forwardingElement.name);
		parcel.writeString(forwardingElement.number);
		if (forwardingElement.mode != null) {
			parcel.writeString(forwardingElement.mode.toString());
		} else {
			parcel.writeString(null);
		}
		parcel.writeString(forwardingElement.delay);
	}
}
