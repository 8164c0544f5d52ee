/*
 * Wraps an AbsenceReason so it can travel in an Android Parcel. writeToParcel flattens its five
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, builds a new
 * AbsenceReason by reading them back in that same order.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;

public class AbsenceReasonParcel implements Parcelable {

	public static final Parcelable.Creator<AbsenceReasonParcel> CREATOR
			= new Parcelable.Creator<AbsenceReasonParcel>() {
		public AbsenceReasonParcel createFromParcel(Parcel in) {
			return new AbsenceReasonParcel(in);
		}

		public AbsenceReasonParcel[] newArray(int size) {
			return new AbsenceReasonParcel[size];
		}
	};

	public AbsenceReasonParcel(Parcel in) {
		absenceReason = new AbsenceReason();
		absenceReason.defaultDuration = in.readString();
		// Booleans travel as ints, 1 for true and 0 for false; on reading, any value other than 1
		// becomes false.
		absenceReason.defaultDurationRelative = (in.readInt() == 1);
		absenceReason.description = in.readString();
		absenceReason.id = in.readInt();
		absenceReason.unlimitedDuration = (in.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(absenceReason.defaultDuration);
		parcel.writeInt(absenceReason.defaultDurationRelative ? 1 : 0);
		parcel.writeString(absenceReason.description);
		parcel.writeInt(absenceReason.id);
		parcel.writeInt(absenceReason.unlimitedDuration ? 1 : 0);
	}

	private AbsenceReason absenceReason;

	public AbsenceReasonParcel(AbsenceReason absenceReason) {
		this.absenceReason = absenceReason;
	}

	public AbsenceReason getAbsenceReason() {
		return absenceReason;
	}
}
