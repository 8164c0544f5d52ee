/*
 * Adapts an address-book Contact to EntryItemDisplayable for list display. The name comes from the
 * contact. The number is parsed once at construction, and image, favourite and availability are
 * set later by callers. The about-me and status text members do nothing here: the getters return
 * null and the setters discard their argument, as does getFullAddress.
 */
package com.talrimex.mbedriftsnett.domain;

import android.net.Uri;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class DisplayableContact implements EntryItemDisplayable {

    private final PhoneNumber number;
    private final Contact contact;
    private Uri contactImage;
    private Uri corporateImage;
    private boolean favorite;

    public AvailabilityStatus availabilityStatus;

    public DisplayableContact(Contact contact) {
        this.contact = contact;
        // Parsing happens once here, so later changes to the contact's number are not reflected in
        // getPhoneNumber.
        this.number = PhoneNumber.parse(contact.getNumber());
    }

    @Override
    public String getDisplayName() {
        return contact.getDisplayName();
    }

    @Override
    public PhoneNumber getPhoneNumber() {
        return number;
    }

    @Override
    public String getFullAddress() {
        return null;
    }

    @Override
    public String getAboutMe() {
        return null;
    }

    @Override
    public void setAboutMe(String aboutMe) {

    }

    @Override
    public String getEntryStatusText() {
        return null;
    }

    @Override
    public void setEntryStatusText(String entryStatusText) {

    }

    @Override
    public AvailabilityStatus getAvailabilityStatus() {
        return availabilityStatus;
    }

    @Override
    public void setAvailabilityStatus(AvailabilityStatus availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    /**
     * Status is shown when an availability is known or a corporate image is set, even if the
     * availability is still null.
     */
    @Override
    public boolean shouldShowStatus() {
        return availabilityStatus != null
                || corporateImage != null;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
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
    public void setContactImage(Uri contactImage) {
        this.contactImage = contactImage;
    }

    @Override
    public Uri getCorporateContactImage() {
        return corporateImage;
    }

    @Override
    public void setCorporateContactImage(Uri corporateImage) {
        this.corporateImage = corporateImage;
    }

    public Contact getContact() {
        return contact;
    }
}
