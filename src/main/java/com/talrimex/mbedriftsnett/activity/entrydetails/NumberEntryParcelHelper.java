/*
 * Copies a phone-book contact's details into a NumberEntry and wraps it in a NumberEntryParcel.
 * Only the display name, the first address, the first email and the first two phone numbers are
 * carried over. Fields with no source value are left unset on the new entry.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import com.tortevio.aquarius_contacts.contact.ContactAddress;
import com.tortevio.aquarius_contacts.contact.ContactDetails;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

class NumberEntryParcelHelper {

    public static NumberEntryParcel toNumberEntryParcel(ContactDetails phoneContact) {
        NumberEntry item = new NumberEntry();
        item.firstName = phoneContact.getDisplayName();
        // An empty list skips the block, leaving the address fields as the new NumberEntry holds
        // them.
        if(phoneContact.getAddresses().size() >= 1) {
            ContactAddress aquariusAddress = phoneContact.getAddresses().get(0);
            item.streetAddress = aquariusAddress.getStreet();
            item.city = aquariusAddress.getCity();
            item.postalCode = aquariusAddress.getZip();
        }
        if(phoneContact.getEmails().size() >= 1) {
            item.email = phoneContact.getEmails().get(0);
        }
        // With one number it goes into number. With two or more, list position alone decides the
        // roles: the first becomes number, the second becomes mobileNumber, and the rest are
        // dropped. Null entries are skipped, so for example [null, n2] fills only mobileNumber.
        if(phoneContact.getNumbers().size() == 1) {
            if(phoneContact.getNumbers().get(0) != null) {
                item.number = PhoneNumber.parse(phoneContact.getNumbers().get(0).getFullNumber());
            }
        } else if(phoneContact.getNumbers().size() >= 2) {
            if(phoneContact.getNumbers().get(0) != null) {
                item.number = PhoneNumber.parse(phoneContact.getNumbers().get(0).getFullNumber());
            }
            if(phoneContact.getNumbers().get(1) != null) {
                item.mobileNumber = PhoneNumber.parse(phoneContact.getNumbers().get(1).getFullNumber());
            }
        }
        return new NumberEntryParcel(item);
    }
}
