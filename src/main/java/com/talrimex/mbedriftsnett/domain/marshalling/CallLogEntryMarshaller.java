/*
 * Builds a domain CallLogEntry from a transport call-log entry. Contact fields are copied
 * directly, the timestamp becomes a Date, and the phone number is parsed. Nested later-contact
 * data, the image URL and custom fields are each converted by their own helper. Nested values that
 * are null become null, except phone numbers, which fall back to a placeholder.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import android.net.Uri;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.domain.LaterContact;
import com.talrimex.mbedriftsnett.domain.LaterContactMode;
import com.talrimex.mbedriftsnett.domain.LaterContactResult;
import com.talrimex.mbedriftsnett.transport.TEntry;
import com.talrimex.mbedriftsnett.transport.TLaterContact;
import com.talrimex.mbedriftsnett.transport.TLaterContactMode;
import com.talrimex.mbedriftsnett.transport.TLaterContactStatus;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.Date;

public class CallLogEntryMarshaller {


    /**
     * The transport entry must be non-null. Its ts is read as epoch milliseconds.
     */
    public static CallLogEntry toCallLogEntry(TEntry transportEntry) {
        CallLogEntry entry = new CallLogEntry();
        entry.firstName = transportEntry.first_name;
        entry.lastName = transportEntry.last_name;
        entry.timeStamp = new Date(transportEntry.ts);
        entry.city = transportEntry.city;
        entry.latitude = transportEntry.latitude;
        entry.longitude = transportEntry.longitude;
        entry.postalCode = transportEntry.postal_code;
        entry.streetAddress = transportEntry.street_address;
        entry.email = transportEntry.email;
        entry.department = transportEntry.department;
        entry.phoneNumber = toPhoneNumber(transportEntry.number);
        entry.source = transportEntry.source;
        entry.laterContact = toLaterContact(transportEntry.later_contact);
        entry.corporateImageUri = toImageUri(transportEntry.imageUrl);
        entry.freeTextStatus = transportEntry.freeTextStatus;
        entry.aboutMeText = transportEntry.aboutMeText;
        entry.customFields = CustomFieldMarshaller.toCustomFields(transportEntry.customFields);

        // The type must be non-null, because switching on a null enum throws NullPointerException.
        // A constant other than the three handled leaves entry.type unset by this method.
        switch (transportEntry.type) {
            case INCOMING:
                entry.type = CallLogEntryType.INCOMING;
                break;
            case OUTGOING:
                entry.type = CallLogEntryType.OUTGOING;
                break;
            case MISSED:
                entry.type = CallLogEntryType.MISSED;
                break;
        }
        return entry;
    }


    /**
     * A null or empty number is replaced by a string of eight zeros before parsing.
     * PhoneNumber.parse therefore always gets a non-empty value, and the entry always carries a
     * PhoneNumber object.
     */
    private static PhoneNumber toPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            number = "00000000";
        }
        return PhoneNumber.parse(number);
    }


    /**
     * Returns null when no later-contact block is present. The agent number uses the same
     * empty-number fallback as the caller's number.
     */
    private static LaterContact toLaterContact(TLaterContact laterContact) {
        if (laterContact != null) {
            LaterContact lc = new LaterContact();
            lc.result = toLaterContactResult(laterContact.result);
            lc.mode = toLaterContactMode(laterContact.mode);
            lc.agentName = laterContact.name;
            lc.agentNumber = toPhoneNumber(laterContact.number);
            lc.agentCompany = laterContact.company;
            // The contact date is set only for a positive epoch-millisecond time. A time of 0 or
            // below leaves contactDate unset, so it is not read as the epoch.
            if (laterContact.time > 0) {
                lc.contactDate = new Date(laterContact.time);
            }
            return lc;
        }
        return null;
    }


    /**
     * A null status, or one not listed, gives null rather than an exception.
     */
    private static LaterContactResult toLaterContactResult(TLaterContactStatus status) {
        if (status != null) {
            switch (status) {
                case NO_LATER_CONTACT:
                    return LaterContactResult.NO_LATER_CONTACT;
                case NOT_CHECKED:
                    return LaterContactResult.NOT_CHECKED;
                case NONE_SUCCESSFUL:
                    return LaterContactResult.NONE_SUCCESSFUL;
                case CBIQ_BOOKED:
                    return LaterContactResult.CBIQ_BOOKED;
                case CONTACT_ESTABLISHED:
                    return LaterContactResult.CONTACT_ESTABLISHED;
            }
        }
        return null;
    }


    /**
     * A null mode, or one not listed, gives null.
     */
    private static LaterContactMode toLaterContactMode(TLaterContactMode mode) {
        if (mode != null) {
            switch (mode) {
                case ORIGINATED_BY_CALLER:
                    return LaterContactMode.ORIGINATED_BY_CALLER;
                case ORIGINATED_BY_AGENT:
                    return LaterContactMode.ORIGINATED_BY_AGENT;
                case ORIGINATED_AS_CBIQ:
                    return LaterContactMode.ORIGINATED_AS_CBIQ;
            }
        }
        return null;
    }


    /**
     * Only null is short-circuited. An empty string is still passed to Uri.parse.
     */
    private static Uri toImageUri(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        return Uri.parse(imageUrl);
    }

}
