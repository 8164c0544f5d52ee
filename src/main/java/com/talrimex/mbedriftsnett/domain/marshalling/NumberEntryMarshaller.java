/*
 * Converts three kinds of source record, namely server transport entries, call-log entries and
 * favorites, into NumberEntry domain objects, and wraps lists of entries for display. Each
 * conversion builds a fresh NumberEntry and copies fields across one by one. Enum and nested
 * values are handed to the package's other marshallers. Any field a conversion does not set keeps
 * NumberEntry's own default.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.transport.TNumberEntry;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class NumberEntryMarshaller {

    /**
     * Phone numbers are run through PhoneNumber.parse. Presence, network state, availability and
     * custom fields go to their own marshallers, and the presence marshaller returns null for a
     * null or unmapped value. The image URL goes through toImageUri, so an absent URL stays null.
     */
    public static NumberEntry toNumberEntry(TNumberEntry entry) {
        NumberEntry e = new NumberEntry();
        e.id = entry.id;
        e.number = PhoneNumber.parse(entry.number);
        e.mobileNumber = PhoneNumber.parse(entry.mobile_number);
        e.lastName = entry.last_name;
        e.firstName = entry.first_name;
        e.streetAddress = entry.street_address;
        e.postalCode = entry.postal_code;
        e.city = entry.city;
        e.orgNo = entry.org_no;
        e.department = entry.d;
        e.customFields = CustomFieldMarshaller.toCustomFields(entry.customFields);
        e.numberEntryPresence = NumberEntryPresenceMarshaller.toNumberEntryPresence(entry.presence);
        e.networkState = NetworkStateMarshaller.toNetworkState(entry.network_state);
        e.availStatus = AvailabilityMarshaller.toAvailabilityStatus(entry.avail_status);
        e.mapNorthing = entry.map_northing;
        e.mapEasting = entry.map_easting;
        e.email = entry.em;
        e.source = entry.source;
        e.corporateImageUrl = toImageUri(entry.imageUrl);
        e.aboutMe = entry.aboutMe;
        e.freeTextStatus = entry.freeTextStatus;
        return e;
    }

    public static NumberEntry toNumberEntry(CallLogEntry entry) {
        NumberEntry e = new NumberEntry();
        // The number is assigned only when present, so a null phone number does not overwrite
        // NumberEntry's default for that field.
        if (entry.phoneNumber != null) {
            e.number = entry.phoneNumber;
        }
        e.lastName = entry.lastName;
        e.firstName = entry.firstName;
        e.streetAddress = entry.streetAddress;
        e.postalCode = entry.postalCode;
        e.city = entry.city;
        // Latitude fills mapNorthing and longitude fills mapEasting. Unlike the transport path, no
        // id, mobile number or presence fields are set here.
        e.mapNorthing = entry.latitude;
        e.mapEasting = entry.longitude;
        e.contactImage = entry.imageUrl;
        e.corporateImageUrl = entry.corporateImageUri;
        e.aboutMe = entry.aboutMeText;
        e.freeTextStatus = entry.freeTextStatus;
        e.source = entry.source;
        return e;
    }

    /**
     * The favorite's whole name lands in firstName and its number in mobileNumber. Everything else
     * is left at its defaults.
     */
    public static NumberEntry toNumberEntry(FavoriteEntry entry) {
        NumberEntry e = new NumberEntry();
        e.firstName = entry.getName();
        e.mobileNumber = entry.getPhoneNumber();
        return e;
    }

    /**
     * Never returns null: a null input gives an empty list. The returned ArrayList is new, so
     * adding to or removing from it leaves the caller's list alone, but it holds the same
     * NumberEntry objects.
     */
    public static List<EntryItemDisplayable> toDisplayableEntries(@Nullable List<NumberEntry> numberEntries) {
        List<EntryItemDisplayable> result = new ArrayList<>();
        if (numberEntries != null)
            result.addAll(numberEntries);
        return result;
    }

    private static Uri toImageUri(String imageUrl) {
        // Guards against a null URL so that it maps to a null Uri. Any non-null string is passed
        // to Uri.parse as it is.
        if (imageUrl == null) {
            return null;
        }
        return Uri.parse(imageUrl);
    }
}
