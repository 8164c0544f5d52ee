/*
 * Declares what a list row needs from an entry: display name, phone number, favorite flag, local
 * and corporate contact image URIs, availability status, status text, about-me text and full
 * address. Several of these have setters, so a row's data can be filled in after the entry is
 * created.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.net.Uri;

import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public interface EntryItemDisplayable {

    String getDisplayName();

    PhoneNumber getPhoneNumber();

    boolean isFavorite();

    void setFavorite(boolean isFavorite);

    boolean shouldShowStatus();

    Uri getContactImage();

    Uri getCorporateContactImage();

    void setContactImage(Uri contactImage);

    void setCorporateContactImage(Uri uri);

    AvailabilityStatus getAvailabilityStatus();

    void setAvailabilityStatus(AvailabilityStatus availabilityStatus);

    String getEntryStatusText();

    void setEntryStatusText(String statusText);

    String getAboutMe();

    void setAboutMe(String aboutMe);

    String getFullAddress();
}
