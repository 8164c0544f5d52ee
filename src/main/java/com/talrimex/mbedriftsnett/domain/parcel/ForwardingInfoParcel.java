/*
 * Parcels a ForwardingInfo made of three optional ForwardingElement slots, busy, noreply and
 * presence, plus a switchboard number string. Each slot is wrapped in a ForwardingElementParcel or
 * written as null, and the reader unwraps them in the same order, so a missing slot comes back as
 * an unset field rather than shifting the others. ConfigurationParcel nests this class for its
 * callForwarding field.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.ForwardingInfo;

public class ForwardingInfoParcel implements Parcelable {

	private ForwardingInfo forwardingInfo;

	public ForwardingInfo getForwardingInfo() {
		return forwardingInfo;
	}

	public static final Parcelable.Creator<ForwardingInfoParcel> CREATOR
			= new Parcelable.Creator<ForwardingInfoParcel>() {
		public ForwardingInfoParcel createFromParcel(Parcel in) {
			return new ForwardingInfoParcel(in);
		}

		public ForwardingInfoParcel[] newArray(int size) {
			return new ForwardingInfoParcel[size];
		}
	};

	public ForwardingInfoParcel(ForwardingInfo forwardingInfo) {
		this.forwardingInfo = forwardingInfo;
	}

	public ForwardingInfoParcel(Parcel in) {
		forwardingInfo = new ForwardingInfo();

		// The class loader lets readParcelable find ForwardingElementParcel.CREATOR from the class
		// name stored by writeParcelable.
		ForwardingElementParcel busy = in.readParcelable(ForwardingElementParcel.class.getClassLoader());
		if (busy != null) {
			forwardingInfo.busy = busy.getForwardingElement();
		}

		ForwardingElementParcel noreply = in.readParcelable(ForwardingElementParcel.class.getClassLoader());
		if (noreply != null) {
			forwardingInfo.noreply = noreply.getForwardingElement();
		}

		ForwardingElementParcel presence = in.readParcelable(ForwardingElementParcel.class.getClassLoader());
		if (presence != null) {
			forwardingInfo.presence = presence.getForwardingElement();
		}

		forwardingInfo.switchBoardNumber = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		if (forwardingInfo.busy != null) {
			ForwardingElementParcel busy = new ForwardingElementParcel(forwardingInfo.busy);
			parcel.writeParcelable(busy, 0);
		} else {
			parcel.writeParcelable(null, 0);
		}

		if (forwardingInfo.noreply != null) {
			ForwardingElementParcel noreply = new ForwardingElementParcel(forwardingInfo.noreply);
			parcel.writeParcelable(noreply, 0);
		} else {
			parcel.writeParcelable(null, 0);
		}

		if (forwardingInfo.presence != null) {
			ForwardingElementParcel presence = new ForwardingElementParcel(forwardingInfo.presence);
			parcel.writeParcelable(presence, 0);
		} else {
			parcel.writeParcelable(null, 0);
		}

		parcel.writeString(forwardingInfo.switchBoardNumber);
	}
}
