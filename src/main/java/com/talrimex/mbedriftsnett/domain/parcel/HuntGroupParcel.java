/*
 * Parcels only a summary of a HuntGroup: active agent count, name, number, queued call count and
 * queue state. totalAgents and the agents list are not written, so a HuntGroup read back always
 * has totalAgents 0 and an empty agents list, whatever the original held.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;

import java.util.ArrayList;

public class HuntGroupParcel implements Parcelable {

	private HuntGroup huntGroup;

	public static final Parcelable.Creator<HuntGroupParcel> CREATOR
			= new Parcelable.Creator<HuntGroupParcel>() {
		public HuntGroupParcel createFromParcel(Parcel in) {
			return new HuntGroupParcel(in);
		}

		public HuntGroupParcel[] newArray(int size) {
			return new HuntGroupParcel[size];
		}
	};

	public HuntGroupParcel(HuntGroup huntGroup) {
		this.huntGroup = huntGroup;
	}

	public HuntGroup getHuntGroup() {
		return huntGroup;
	}

	public HuntGroupParcel(Parcel in) {
		huntGroup = new HuntGroup();
		// Reads must follow the write order in writeToParcel.
		huntGroup.activeAgents = in.readInt();
		huntGroup.name = in.readString();
		huntGroup.number = in.readString();
		huntGroup.queuedCalls = in.readInt();
		String queueState = in.readString();
		if (queueState != null) {
			// State is written by toString and restored by valueOf, so a null state stays null and
			// an unknown name throws.
			huntGroup.state = QueueState.valueOf(queueState);
		}
		huntGroup.totalAgents = 0;
		huntGroup.agents = new ArrayList<>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int i) {
		output.writeInt(huntGroup.activeAgents);
		output.writeString(huntGroup.name);
		output.writeString(huntGroup.number);
		output.writeInt(huntGroup.queuedCalls);
		if (huntGroup.state != null) {
			output.writeString(huntGroup.state.toString());
		} else {
			output.writeString(null);
		}
	}
}
