/*
 * Carries only a display name and a phone number. Every other EntryItemDisplayable query reports
 * nothing: no status, not a favorite, and null text, images and address.
 */
package com.talrimex.mbedriftsnett.activity.search;

import android.net.Uri;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class ActionItemEntry implements EntryItemDisplayable {

    private final String displayName;

    private final PhoneNumber phoneNumber;

    public ActionItemEntry(final String displayName, final PhoneNumber phoneNumber) {
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Unlike the other setters, which quietly drop their argument, this one throws
     * IllegalStateException. Code that calls setFavorite on every entry, such as
     * EntrySearchActivity.updateFavoriteStateFromDatabase, would therefore throw on this type.
     */
    @Override
    public void setFavorite(final boolean favorite) {
        throw new IllegalStateException("Setter not supported for ActionItemEntry");
    }

    @Override
    public AvailabilityStatus getAvailabilityStatus() {
        // Returns null instead of a status, and shouldShowStatus returning false marks the status
        // as absent.
        return null;
    }

    @Override
    public boolean shouldShowStatus() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public String getAboutMe() {
        return null;
    }

    @Override
    public String getEntryStatusText() {
        return null;
    }

    /**
     * The value is dropped, so getEntryStatusText keeps returning null.
     */
    @Override
    public void setEntryStatusText(final String entryStatusText) {

    }

    @Override
    public Uri getCorporateContactImage() {
        return null;
    }

    @Override
    public Uri getContactImage() {
        return null;
    }

    @Override
    public String getFullAddress() {
        return null;
    }

    /**
     * Ignored like the other setters below, so the matching getters keep returning null.
     */
    @Override
    public void setAvailabilityStatus(final AvailabilityStatus availabilityStatus) {

    }

    @Override
    public void setContactImage(final Uri contactImage) {

    }

    @Override
    public void setCorporateContactImage(final Uri corporateContactImage) {

    }

    @Override
    public void setAboutMe(final String aboutMe) {

    }
}
