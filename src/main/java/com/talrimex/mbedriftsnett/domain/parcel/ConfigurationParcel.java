/*
 * Carries a whole Configuration across a Parcel by writing its scalar fields directly and handing
 * each nested object to the matching wrapper: ForwardingInfoParcel, ConfigPresenceStatusParcel,
 * and arrays of AbsenceReasonParcel, HuntGroupParcel and SwitchBoardNumberParcel. writeToParcel
 * and the Parcel constructor share one fixed field order, so any field that is added or moved must
 * change in both at the same position. Null nested objects and arrays are written as null markers
 * and read back as unset fields.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;

import java.util.ArrayList;

/**
 * Parcel for Configuration
 */
public class ConfigurationParcel implements Parcelable {

	/**
	 * Filled by the caller or by the reading constructor; it must be non-null before writeToParcel
	 * runs, since every field is read from it.
	 */
	private Configuration configuration;

	public static final Parcelable.Creator<ConfigurationParcel> CREATOR
			= new Parcelable.Creator<ConfigurationParcel>() {
		public ConfigurationParcel createFromParcel(Parcel in) {
			return new ConfigurationParcel(in);
		}

		public ConfigurationParcel[] newArray(int size) {
			return new ConfigurationParcel[size];
		}
	};

	public Configuration getConfiguration() {
		return configuration;
	}

	public ConfigurationParcel(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(configuration.primaryNumber);
		parcel.writeString(configuration.selectedANumber);
		parcel.writeInt(configuration.voiceMail ? 1 : 0);
		// writeList tags each element with its type, which is why readList below needs a class
		// loader.
		parcel.writeList(configuration.altANumbers);
		parcel.writeList(configuration.oneNumberNumbers);

		if (configuration.callForwarding != null) {
			// writeParcelable also records the wrapper's class name, so the reader can rebuild the
			// right wrapper or get null back.
			ForwardingInfoParcel forwardingInfo = new ForwardingInfoParcel(configuration.callForwarding);
			parcel.writeParcelable(forwardingInfo, 0);
		} else {
			parcel.writeParcelable(null, 0);
		}

		if (configuration.oneNumberMode != null) {
			// Restored with OneNumberMode.valueOf, which accepts only a constant name, so this
			// round-trips while the enum's toString returns that name; an unknown string throws
			// IllegalArgumentException on reading.
			parcel.writeString(configuration.oneNumberMode.toString());
		} else {
			parcel.writeString(null);
		}

		if (configuration.presenceStatus != null) {
			ConfigPresenceStatusParcel configPresenceStatusParcel = new ConfigPresenceStatusParcel(configuration.presenceStatus);
			parcel.writeParcelable(configPresenceStatusParcel, 0);
		} else {
			parcel.writeParcelable(null, 0);
		}

		if (configuration.absenceReasons != null) {
			// Lists are copied into wrapper arrays because writeParcelableArray takes an array; an
			// empty list writes an empty array, not null.
			AbsenceReasonParcel[] absenceReasonParcels = new AbsenceReasonParcel[configuration.absenceReasons.size()];
			for (int j = 0; j < configuration.absenceReasons.size(); j++) {
				absenceReasonParcels[j] = new AbsenceReasonParcel(configuration.absenceReasons.get(j));
			}

			parcel.writeParcelableArray(absenceReasonParcels, 0);
		} else {
			parcel.writeParcelableArray(null, 0);
		}

		if (configuration.huntGroups != null) {
			HuntGroupParcel[] huntGroupParcels = new HuntGroupParcel[configuration.huntGroups.size()];
			for (int j = 0; j < configuration.huntGroups.size(); j++) {
				huntGroupParcels[j] = new HuntGroupParcel(configuration.huntGroups.get(j));
			}

			parcel.writeParcelableArray(huntGroupParcels, 0);
		} else {
			parcel.writeParcelableArray(null, 0);
		}

		if (configuration.switchBoardNumbers != null) {
			SwitchBoardNumberParcel[] switchBoardNumberParcels = new SwitchBoardNumberParcel[configuration.switchBoardNumbers.size()];
			for (int j = 0; j < configuration.switchBoardNumbers.size(); j++) {
				switchBoardNumberParcels[j] = new SwitchBoardNumberParcel(configuration.switchBoardNumbers.get(j));
			}

			parcel.writeParcelableArray(switchBoardNumberParcels, 0);
		} else {
			parcel.writeParcelableArray(null, 0);
		}

		parcel.writeInt(configuration.roamingClickToCall ? 1 : 0);
		parcel.writeString(configuration.huntGroupNumber);
	}

	public ConfigurationParcel(Parcel in) {
		configuration = new Configuration();
		configuration.primaryNumber = in.readString();
		configuration.selectedANumber = in.readString();
		configuration.voiceMail = in.readInt() == 1;
		// A fresh list is created every time, so altANumbers and oneNumberNumbers are never null
		// after reading.
		ArrayList<String> altANumberList = new ArrayList<String>();
		in.readList(altANumberList, String.class.getClassLoader());
		configuration.altANumbers = altANumberList;
		ArrayList<String> oneNumberNumberList = new ArrayList<String>();
		in.readList(oneNumberNumberList, String.class.getClassLoader());
		configuration.oneNumberNumbers = oneNumberNumberList;

		ForwardingInfoParcel forwardingInfo = in.readParcelable(ForwardingInfoParcel.class.getClassLoader());
		if (forwardingInfo != null) {
			configuration.callForwarding = forwardingInfo.getForwardingInfo();
		}

		String oneNumberMode = in.readString();
		if (oneNumberMode != null) {
			configuration.oneNumberMode = OneNumberMode.valueOf(oneNumberMode);
		}

		ConfigPresenceStatusParcel configPresenceStatusParcel = in.readParcelable(ConfigPresenceStatusParcel.class.getClassLoader());
		if (configPresenceStatusParcel != null) {
			configuration.presenceStatus = configPresenceStatusParcel.getConfigPresenceStatus();
		}

		Parcelable[] absenceReasonParcelArray = in.readParcelableArray(AbsenceReasonParcel.class.getClassLoader());
		if (absenceReasonParcelArray != null) {
			// A null array leaves absenceReasons unset, while an empty array gives an empty list.
			configuration.absenceReasons = new ArrayList<>();
			for (Parcelable parcelable : absenceReasonParcelArray) {
				AbsenceReasonParcel absenceReasonParcel = (AbsenceReasonParcel) parcelable;
				configuration.absenceReasons.add(absenceReasonParcel.getAbsenceReason());
			}
		}

		// Only the hunt group read is guarded: any exception here is logged as a warning through
		// Crashlytics and leaves huntGroups as an empty list instead of failing the whole read.
		// Null entries are skipped.
		try {
			Parcelable[] huntGroupParcelArray = in.readParcelableArray(HuntGroupParcel.class.getClassLoader());
			if (huntGroupParcelArray != null) {
				configuration.huntGroups = new ArrayList<>();
				for (Parcelable parcelable : huntGroupParcelArray) {
					HuntGroupParcel huntGroupParcel = (HuntGroupParcel) parcelable;
					if (huntGroupParcel != null) {
						configuration.huntGroups.add(huntGroupParcel.getHuntGroup());
					}
				}
			}
		} catch (Exception e) {
			Crashlytics.log(Log.WARN, "ConfigurationParcel", "Exception while reading HuntGroupParcel: " + e.getLocalizedMessage());
			configuration.huntGroups = new ArrayList<>();
		}
		Parcelable[] switchBoardNumberParcelArray = in.readParcelableArray(SwitchBoardNumberParcel.class.getClassLoader());
		if (switchBoardNumberParcelArray != null) {
			configuration.switchBoardNumbers = new ArrayList<>();
			for (Parcelable parcelable : switchBoardNumberParcelArray) {
				SwitchBoardNumberParcel switchBoardNumberParcel = (SwitchBoardNumberParcel) parcelable;
				configuration.switchBoardNumbers.add(switchBoardNumberParcel.getSwitchBoardNumber());
			}
		}

		// Only 1 reads back as true.
		configuration.roamingClickToCall = in.readInt() == 1;
		configuration.huntGroupNumber = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
