/*
 * Flattens a ConfigPresenceStatus into a Parcel and back while keeping both of its fields
 * optional. reasonId travels as a nullable string, and toDate travels as a flag byte followed by
 * the long only when a date is present. The write and read sides must keep the same order.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.ConfigPresenceStatus;

public class ConfigPresenceStatusParcel implements Parcelable {

	private ConfigPresenceStatus configPresenceStatus;
	public static final Parcelable.Creator<ConfigPresenceStatusParcel> CREATOR = new Parcelable.Creator<ConfigPresenceStatusParcel>() {
		public ConfigPresenceStatusParcel createFromParcel(Parcel in) {
			return new ConfigPresenceStatusParcel(in);
		}

		public ConfigPresenceStatusParcel[] newArray(int size) {
			return new ConfigPresenceStatusParcel[size];
		}
	};

	public ConfigPresenceStatusParcel(ConfigPresenceStatus configPresenceStatus) {
		this.configPresenceStatus = configPresenceStatus;
	}

	public ConfigPresenceStatus getConfigPresenceStatus() {
		return configPresenceStatus;
	}

	public ConfigPresenceStatusParcel(Parcel in) {
		configPresenceStatus = new ConfigPresenceStatus();

		String reasonIdString = in.readString();
		if (reasonIdString != null) {
			// The string was produced by Integer.toString, so for example "12" decodes back to 12;
			// a null string leaves reasonId unset.
			configPresenceStatus.reasonId = Integer.decode(reasonIdString);
		}
		boolean hasToDate = in.readByte() != 0;
		if (hasToDate) {
			// Without the flag a missing date would leave nothing to read; with it, an absent date
			// costs a single zero byte.
			configPresenceStatus.toDate = in.readLong();
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		if (configPresenceStatus.reasonId != null) {
			parcel.writeString(configPresenceStatus.reasonId.toString());
		} else {
			parcel.writeString(null);
		}

		boolean hasToDate = configPresenceStatus.toDate != null;
		parcel.writeByte((byte) (hasToDate ? 1 : 0));
		if(hasToDate) {
			parcel.writeLong(configPresenceStatus.toDate);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
