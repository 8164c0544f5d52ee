/*
 * Holds the name and number of a call transfer target and adapts it to the EntryItemDisplayable
 * interface. Only name and number are fixed at construction; the image URIs, lookup key, status
 * text and about-me text are set later through setters. Several interface methods return fixed
 * values: no status shown, no availability, address or phone number, and not a favourite. The
 * setters for availability and favourite ignore their input. createNumberEntry and
 * getNumberAsPhoneNumber turn the stored number string into PhoneNumber form.
 */
package com.talrimex.mbedriftsnett.calltransfer;

import android.net.Uri;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.io.Serializable;

public class CallTransferEntry implements EntryItemDisplayable, Serializable {

	private final String name;
	public final String number;
	/**
	 * Both getImageUri/setImageUri and getContactImage/setContactImage read and write this one
	 * field.
	 */
	private Uri imageUri;
	private String lookupKey;
	
	private String aboutMe;
	private Uri corporateImageUri;
	private String freeTextStatus;
	public AvailabilityStatus availStatus;

	public CallTransferEntry(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getLookupKey() {
		return lookupKey;
	}
	
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}
	
	public Uri getImageUri() {
		return imageUri;
	}
	
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * Gives "name (number)" when a name is set, e.g. "Support (12345)", and the number alone
	 * otherwise.
	 */
	@Override
	public String toString() {
		if (name != null) {
			return String.format("%s (%s)", name, number);
		}
		return number;
	}

	@Override
	public String getDisplayName() {
		return name;
	}
	
	@Override
	public boolean shouldShowStatus() {
		return false;
	}

	@Override
	public Uri getContactImage() {
		return imageUri;
	}
	
	@Override
	public void setContactImage(Uri imageUri) {
		this.imageUri = imageUri;
	}

	@Override
	public AvailabilityStatus getAvailabilityStatus() {
		// Returns null whatever the public availStatus field holds, and the setter below ignores
		// its argument.
		return null;
	}

	@Override
	public void setAvailabilityStatus(AvailabilityStatus availabilityStatus) {
		// Not supported
	}

	@Override
	public String getFullAddress() {
		return null;
	}

	@Override
	public PhoneNumber getPhoneNumber() {
		return null;
	}

	@Override
	public boolean isFavorite() {
		return false;
	}

	@Override
	public void setFavorite(boolean favorite) {
		// Not supported
	}

	@Override
	public Uri getCorporateContactImage() {
		return corporateImageUri;
	}

	@Override
	public void setCorporateContactImage(Uri imageUri) {
		this.corporateImageUri = imageUri;
	}

	@Override
	public void setEntryStatusText(String statusText) {
		this.freeTextStatus = statusText;
	}

	@Override
	public String getEntryStatusText() {
		return this.freeTextStatus;
	}

	@Override
	public String getAboutMe() {
		return aboutMe;
	}
	
	@Override
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * Copies the whole name into lastName, parses the number, and sets availability to null. Only
	 * the contact image is copied, not the corporate one.
	 */
	public NumberEntry createNumberEntry() {
		NumberEntry number = new NumberEntry();
		number.lastName = getName();
		number.number = PhoneNumber.parse(getNumber());
		number.availStatus = null;
		number.contactImage = getContactImage();
		return number;
	}

	/**
	 * Returns null for a null number instead of passing it to PhoneNumber.parse.
	 */
	public PhoneNumber getNumberAsPhoneNumber() {
		return this.number != null ? PhoneNumber.parse(this.number) : null;
	}
	
}
