/*
 * Flattens a NumberEntry contact record into a Parcel and rebuilds it from one. Strings go as they
 * are, phone numbers as their actual-number strings re-parsed with PhoneNumber.parse, URIs as
 * strings, enums as names, custom fields as a typed list, and coordinates behind presence flags.
 * The presence object goes through a nested PresenceParcel. writeToParcel and the private reading
 * constructor must keep the same field order, since Parcel data carries no field names, and that
 * constructor can only be reached through CREATOR.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrimex.mbedriftsnett.adapter.PictureDisplayPriority;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.CustomField;
import com.talrimex.mbedriftsnett.domain.NetworkState;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.NumberEntryPresence;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class NumberEntryParcel implements Parcelable {
	private NumberEntry numberEntry;

	public NumberEntry getNumberEntry() {
		return numberEntry;
	}

	public static final Parcelable.Creator<NumberEntryParcel> CREATOR
			= new Parcelable.Creator<NumberEntryParcel>() {
		public NumberEntryParcel createFromParcel(Parcel in) {
			return new NumberEntryParcel(in);
		}

		public NumberEntryParcel[] newArray(int size) {
			return new NumberEntryParcel[size];
		}
	};

	public NumberEntryParcel(NumberEntry numberEntry) {
		this.numberEntry = numberEntry;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(numberEntry.id);
		// A null PhoneNumber becomes a null string here; the read side passes that string straight
		// to PhoneNumber.parse.
		parcel.writeString(numberEntry.number != null ? numberEntry.number.getActualNumber() : null);
		parcel.writeString(numberEntry.mobileNumber != null ? numberEntry.mobileNumber.getActualNumber() : null);
		parcel.writeString(numberEntry.lastName);
		parcel.writeString(numberEntry.firstName);
		parcel.writeString(numberEntry.streetAddress);
		parcel.writeString(numberEntry.postalCode);
		parcel.writeString(numberEntry.city);
		parcel.writeString(numberEntry.orgNo);
		parcel.writeString(numberEntry.department);
		// writeTypedList writes only the contents of each element, not its class, so reading needs
		// CustomField.CREATOR to rebuild them.
		parcel.writeTypedList(numberEntry.customFields);
		parcel.writeString(numberEntry.email);
		parcel.writeString(numberEntry.source);
		// Stored as string form and rebuilt by getUri, which keeps null as null.
		parcel.writeString(numberEntry.contactImage != null ? numberEntry.contactImage.toString() : null);
		parcel.writeString(numberEntry.corporateImageUrl != null ? numberEntry.corporateImageUrl.toString() : null);
		parcel.writeString(numberEntry.aboutMe);
		parcel.writeString(numberEntry.freeTextStatus);
		if (numberEntry.pictureDisplayPriority != null) {
			// Written with name() rather than toString(), to match the name comparison on the read
			// side.
			parcel.writeString(numberEntry.pictureDisplayPriority.name());
		} else {
			parcel.writeString(null);
		}
		if (numberEntry.numberEntryPresence != null) {
			// These three enums go out through toString and back through valueOf, which accepts
			// only a constant name; an unknown string throws IllegalArgumentException while
			// reading.
			parcel.writeString(numberEntry.numberEntryPresence.toString());
		} else {
			parcel.writeString(null);
		}
		if (numberEntry.networkState != null) {
			parcel.writeString(numberEntry.networkState.toString());
		} else {
			parcel.writeString(null);
		}
		if (numberEntry.availStatus != null) {
			parcel.writeString(numberEntry.availStatus.toString());
		} else {
			parcel.writeString(null);
		}
		// Each coordinate is preceded by a presence flag so a missing value keeps the layout aligned
		if (numberEntry.mapNorthing != null) {
			parcel.writeByte((byte) 1);
			parcel.writeDouble(numberEntry.mapNorthing);
		} else {
			parcel.writeByte((byte) 0);
		}
		if (numberEntry.mapEasting != null) {
			parcel.writeByte((byte) 1);
			parcel.writeDouble(numberEntry.mapEasting);
		} else {
			parcel.writeByte((byte) 0);
		}
		if (numberEntry.presence != null) {
			// Nested with writeParcelable, so a null presence writes a marker and the reader gets
			// null back.
			PresenceParcel presenceParcel = new PresenceParcel(numberEntry.presence);
			parcel.writeParcelable(presenceParcel, 0);
		} else {
			parcel.writeParcelable(null, 0);
		}
	}

	private NumberEntryParcel(Parcel in) {
		numberEntry = new NumberEntry();
		numberEntry.id = in.readString();
		numberEntry.number = PhoneNumber.parse(in.readString());
		numberEntry.mobileNumber = PhoneNumber.parse(in.readString());
		numberEntry.lastName = in.readString();
		numberEntry.firstName = in.readString();
		numberEntry.streetAddress = in.readString();
		numberEntry.postalCode = in.readString();
		numberEntry.city = in.readString();
		numberEntry.orgNo = in.readString();
		numberEntry.department = in.readString();
		numberEntry.customFields = in.createTypedArrayList(CustomField.CREATOR);
		numberEntry.email = in.readString();
		numberEntry.source = in.readString();
		numberEntry.contactImage = getUri(in.readString());
		numberEntry.corporateImageUrl = getUri(in.readString());
		numberEntry.aboutMe = in.readString();
		numberEntry.freeTextStatus = in.readString();
		String pictureDisplayPriority = in.readString();
		// Only CORPORATE is recognised; any other stored name, even a valid one, leaves
		// pictureDisplayPriority as NumberEntry initialises it.
		if (pictureDisplayPriority != null && pictureDisplayPriority.equals(PictureDisplayPriority.CORPORATE.name())) {
			numberEntry.pictureDisplayPriority = PictureDisplayPriority.CORPORATE;
		}
		String numberEntryPresence = in.readString();
		if (numberEntryPresence != null) {
			numberEntry.numberEntryPresence = NumberEntryPresence.valueOf(numberEntryPresence);
		}
		String networkState = in.readString();
		if (networkState != null) {
			numberEntry.networkState = NetworkState.valueOf(networkState);
		}
		String availStatus = in.readString();
		if (availStatus != null) {
			numberEntry.availStatus = AvailabilityStatus.valueOf(availStatus);
		}
		// A zero flag means the coordinate was null, so no double follows and the field stays
		// unset.
		if (in.readByte() != 0) {
			numberEntry.mapNorthing = in.readDouble();
		}
		if (in.readByte() != 0) {
			numberEntry.mapEasting = in.readDouble();
		}
		PresenceParcel presenceParcel = in.readParcelable(PresenceParcel.class.getClassLoader());
		if (presenceParcel != null) {
			numberEntry.presence = presenceParcel.getPresence();
		}
	}

	/**
	 * Turns a stored URI string back into a Uri, mapping null to null instead of parsing it.
	 */
	private Uri getUri(String uriString) {
		return uriString != null ? Uri.parse(uriString) : null;
	}
}
