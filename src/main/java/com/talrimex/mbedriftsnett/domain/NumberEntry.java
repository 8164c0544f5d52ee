/*
 * Holds one directory contact (names, two phone numbers, email, address, organisation data,
 * images, presence and map position) and exposes it to the adapter layer through
 * EntryItemDisplayable. Most interface methods read or write a public field directly. A few build
 * display values: the full name via NameHelper, a formatted address, a preferred phone number and
 * a list of both numbers. The source string decides whether status is shown and whether
 * is1881Entry is true, and both checks ignore case.
 */
package com.talrimex.mbedriftsnett.domain;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.PictureDisplayPriority;
import com.talrimex.mbedriftsnett.utils.NameHelper;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class NumberEntry implements EntryItemDisplayable {
	/**
	 * Source values are compared with equalsIgnoreCase, so "move_directory" also counts as
	 * corporate.
	 */
	private static final String ENTRY_SOURCE_1881 = "1881";

	public static final String ENTRY_SOURCE_CORPORATE = "MOVE_DIRECTORY";

	public String id;

	public String firstName;
	public String lastName;
	
	public PhoneNumber number;
	public PhoneNumber mobileNumber;
	public String email;

	public String streetAddress;
	public String postalCode;
	public String city;
	
	public String orgNo;

	public String source;

	public String department;

	// Free text status
	public String freeTextStatus;

	public List<CustomField> customFields;
	public Uri contactImage;
	public Uri corporateImageUrl;
	public String aboutMe;
	public AvailabilityStatus availStatus;
	/**
	 * Map information.
	 */
	public Double mapNorthing;
	public Double mapEasting;

	public NumberEntryPresence numberEntryPresence;
	public Presence presence;
	public NetworkState networkState;

	public PictureDisplayPriority pictureDisplayPriority;
	/**
	 * Private, unlike the other fields, so it is reached only through setFavorite and isFavorite.
	 */
	private boolean favorite;

	/**
	 * Only customFields is given a starting value, an empty list that callers can add to at once;
	 * every other reference field starts as null.
	 */
	public NumberEntry() {
		customFields = new ArrayList<>();

	}

	public String getFullName() {
		return NameHelper.toFullName(this.firstName, this.lastName);
	}
	
	@Override
	public String getFullAddress() {
		// Null is returned only when all three parts are null; if they are only empty strings, the
		// result is "" instead.
		if(streetAddress == null && postalCode == null && city == null){
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		// A street of "-" is treated as missing. For example, "Storgata 1", "0155", "Oslo" gives
		// "Storgata 1, 0155 Oslo", while "-", null, "Oslo" gives "Oslo" with no leading comma.
		if(!TextUtils.isEmpty(streetAddress) && !streetAddress.equals("-")){
			builder.append(streetAddress);
			if(!TextUtils.isEmpty(postalCode) || !TextUtils.isEmpty(city)){
				builder.append(", ");
			}
		}
		
		if(!TextUtils.isEmpty(postalCode)){
			builder.append(postalCode);
			if(!TextUtils.isEmpty(city)){
				// put an extra space between postal code and city
				builder.append(" ");
			}
		}
		
		if(!TextUtils.isEmpty(city)){
			builder.append(city);
		}
		return builder.toString();
	}

	/**
	 * This is a public phone number of the user
     */
	@Override
	@Nullable
	public PhoneNumber getPhoneNumber() {
		// The public number wins; mobileNumber is used only when number is null, and the result is
		// null when both are null.
		return number != null ? number : mobileNumber;
	}

	@Override
	public AvailabilityStatus getAvailabilityStatus() {
		return availStatus;
	}

	@Override
	public void setAvailabilityStatus(AvailabilityStatus status) {
		availStatus = status;
	}

	@Override
	public String getDisplayName() {
		return getFullName();
	}

	@Override
	public boolean shouldShowStatus() {
		// Status is shown only for entries whose source is the corporate directory constant.
		return isCorporateEntry();
	}

	@Override
	public void setFavorite(boolean isFavorite) {
		this.favorite = isFavorite;
	}

	@Override
	public boolean isFavorite() {
		return favorite;
	}

	@Override
	public Uri getContactImage() {
		return contactImage;
	}

	@Override
	public void setContactImage(Uri uri) {
		contactImage = uri;
	}

	@Override
	public Uri getCorporateContactImage() {
		return corporateImageUrl;
	}

	@Override
	public void setCorporateContactImage(Uri uri) {
		corporateImageUrl = uri;
	}

	@Override
	public void setEntryStatusText(String statusText) {
		this.freeTextStatus = statusText;
	}

	@Override
	public String getEntryStatusText() {
		return freeTextStatus;
	}

	@Override
	public String getAboutMe() {
		return aboutMe;
	}

	@Override
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public boolean is1881Entry() {
        // A null or empty source gives false before equalsIgnoreCase is reached.
        return !TextUtils.isEmpty(source) && source.equalsIgnoreCase(ENTRY_SOURCE_1881);
    }

    private boolean isCorporateEntry() {
        return !TextUtils.isEmpty(source) && source.equalsIgnoreCase(ENTRY_SOURCE_CORPORATE);
    }

	/**
	 * <p>
	 * This is for the UI, where we want to display both the public phone
	 * number, and the mobile number
	 * field.
	 * </p>
	 */
	public List<PhoneNumber> getPhoneNumberList() {
		// A new list is built on each call, holding zero, one or two numbers, with the public
		// number first.
		List<PhoneNumber> list = new ArrayList<>();
		if (number != null) {
			list.add(number);
		}
		if (mobileNumber != null) {
			list.add(mobileNumber);
		}
		return list;
	}
}
