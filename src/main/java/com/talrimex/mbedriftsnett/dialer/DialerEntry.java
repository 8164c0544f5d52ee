/*
 * Holds one row of the dialer's lists as public fields and exposes it through the
 * EntryItemDisplayable interface. Identity rests on the number field alone. equals and hashCode
 * compare the actual number from PhoneNumber.parse, so entries whose strings differ only in ways
 * PhoneNumber normalizes away count as the same, which matters when entries go into sets or maps.
 */
package com.talrimex.mbedriftsnett.dialer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class DialerEntry implements EntryItemDisplayable{

	public String mobile;
	public String lookupKey;
	public String displayName;
	public String number;
	public int numberOfCalls;
	public Uri contactImage;
    public Uri corporateImageUrl;
	public DialerEntryType type;
	public AvailabilityStatus availStatus;
	public String typeId;
    public String freeTextStatus;
    public String aboutMe;

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean shouldShowStatus() {
        return true;
    }

    @Override
    public String getFullAddress() {
        return null;
    }

    @Override
    public PhoneNumber getPhoneNumber() {
        String phoneNumberString;
        if(!TextUtils.isEmpty(this.number)) {
            phoneNumberString = this.number;
        }else{
            phoneNumberString = this.mobile;
        }

        if (!TextUtils.isEmpty(phoneNumberString)) {
            return PhoneNumber.parse(phoneNumberString);
        }

        return null;
    }

    @Override
	public void setAvailabilityStatus(AvailabilityStatus status) {
		this.availStatus = status;
	}

    @Override
    public AvailabilityStatus getAvailabilityStatus() {
        return null;
    }

    /**
     * Kept only in this object and set and read through the two interface methods below.
     */
    private boolean favorite;
    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean isFavorite() {
        return this.favorite;
    }

	@Override
	public Uri getContactImage() {
		return contactImage;
	}

	@Override
	public void setContactImage(Uri imageUrl) {
		this.contactImage = imageUrl;
	}

	@Override
	public Uri getCorporateContactImage() {
		return corporateImageUrl;
	}

	@Override
	public void setCorporateContactImage(Uri imageUrl) {
		corporateImageUrl = imageUrl;
	}

	@Override
	public void setEntryStatusText(String statusText) {
		freeTextStatus = statusText;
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

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DialerEntry that = (DialerEntry) o;

		// A null number equals only another null number; otherwise both numbers must parse and
		// share the same actual number.
		return number != null ? numbersEquals(number, that.number) : that.number == null;
	}

	private boolean numbersEquals(String stringNumber, String otherNumber){
		PhoneNumber number = PhoneNumber.parse(stringNumber);
		PhoneNumber otherPhone = PhoneNumber.parse(otherNumber);
		// If either string fails to parse, the two entries are unequal, even when the strings are
		// identical.
		return number != null &&
			   otherPhone != null &&
			   actualNumberEquals(number, otherPhone);
	}

	private boolean actualNumberEquals(@NonNull PhoneNumber number, @NonNull PhoneNumber otherPhone) {
		return number.getActualNumber().equals(otherPhone.getActualNumber());
	}

	@Override
	public int hashCode() {
		if (number == null) return 0;
		PhoneNumber phone = PhoneNumber.parse(number);
		// Falls back to the raw string's hash when parsing fails; such entries equal only
		// themselves, so this stays consistent with equals.
		return phone != null ? phone.getActualNumber().hashCode() : number.hashCode();
	}
}
