/*
 * Holds one saved contact: number, name, image links, about text and free-text status, keyed by an
 * optional database primary key. It presents that contact through the EntryItemDisplayable view
 * interface. A null pk marks an entry not yet stored, and FavoritesDatabase builds entries with
 * their pk when reading rows. The number is parsed into a PhoneNumber on first use and cached.
 * Image URIs are held as strings, which Serializable can write, and turned into Uri on each get.
 * createNumberEntry copies the stored fields into a NumberEntry for code that works with that
 * type.
 */
package com.talrimex.mbedriftsnett.favorites;

import android.net.Uri;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.io.Serializable;

public class FavoriteEntry implements EntryItemDisplayable, Serializable {

    /**
     * Final, so an entry's pk can only come from the constructor; a saved copy with its assigned
     * pk is a new object built by the database.
     */
    private final Integer pk;
    private String number;
    private String name;
    private PhoneNumber phoneNumber;
    private String contactImage;
    public AvailabilityStatus availStatus;
    private String corporateContactImage;
    private String freeTextStatus;
    private String aboutMe;

    public FavoriteEntry(final Integer pk, final String number, final String name) {
        this.pk = pk;
        this.number = number;
        this.name = name;
    }

    public Integer getPk() {
        return pk;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // There is no separator between pk and number: pk 7, number "123", name "Ann" gives "7123
        // Ann", and a null pk gives "n/a123 Ann".
        return (pk != null ? pk : "n/a") + number + " " + name;
    }

    /**
     * The parse is cached on first call and setNumber does not clear it, so a number changed
     * afterwards is not reflected here.
     */
    public PhoneNumber getNumberAsPhoneNumber() {
        if (phoneNumber == null) {
            phoneNumber = PhoneNumber.parse(number);
        }
        return phoneNumber;
    }

    @Override
    public String getFullAddress() {
        return null; //Not needed for this type.
    }

    @Override
    public String getDisplayName() {
        // An empty or null name falls back to the formatted number, so a participant saved with
        // only a number still has something to show.
        if (!TextUtils.isEmpty(getName())) {
            return getName();
        } else {
            return getPhoneNumber().getDisplayFormatWithOptionalIntPrefix();
        }
    }

    @Override
    public PhoneNumber getPhoneNumber() {
        return getNumberAsPhoneNumber();
    }

    @Override
    public AvailabilityStatus getAvailabilityStatus() {
        return availStatus;
    }

    @Override
    public void setAvailabilityStatus(AvailabilityStatus status) {

    }

    @Override
    public boolean isFavorite() {
        return true;
    }

    @Override
    public boolean shouldShowStatus() {
        return true;
    }

    /**
     * isFavorite always answers true for this type, so changing the flag is refused instead of
     * ignored.
     */
    @Override
    public void setFavorite(boolean isFavorite) {
        throw new IllegalStateException("Setter not supported for FavoriteEntry");
    }

    @Override
    public Uri getContactImage() {
        if (contactImage != null) {
            return Uri.parse(contactImage);
        }

        return null;
    }

    @Override
    public void setContactImage(final Uri contactImageUri) {
        // A null argument leaves any earlier image in place rather than clearing it; the corporate
        // image setter below behaves the same way.
        if (contactImageUri != null) {
            contactImage = contactImageUri.toString();
        }
    }

    @Override
    public Uri getCorporateContactImage() {
        if (corporateContactImage != null) {
            return Uri.parse(corporateContactImage);
        }
        return null;
    }

    @Override
    public void setCorporateContactImage(Uri imageUri) {
        if (imageUri != null) {
            corporateContactImage = imageUri.toString();
        }
    }

    @Override
    public void setEntryStatusText(String freeTextStatus) {
        this.freeTextStatus = freeTextStatus;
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

    /**
     * The name goes into lastName only. The availability status is copied from the public field,
     * which is set from outside rather than through setAvailabilityStatus.
     */
    public NumberEntry createNumberEntry() {
        NumberEntry entry = new NumberEntry();
        entry.lastName = getName();
        entry.number = getNumberAsPhoneNumber();
        entry.availStatus = this.availStatus;
        entry.contactImage = getContactImage();
        entry.corporateImageUrl = getCorporateContactImage();
        entry.aboutMe = getAboutMe();
        entry.freeTextStatus = getEntryStatusText();
        return entry;
    }
}
