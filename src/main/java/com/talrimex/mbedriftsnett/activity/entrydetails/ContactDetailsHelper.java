/*
 * Turns a directory NumberEntry into a ContactDetails value, which ContactDialogHelper uses both
 * when it creates a new contact and when it updates an existing one.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import com.tortevio.aquarius.utils.StringUtils;
import com.tortevio.aquarius_contacts.contact.ContactAddress;
import com.tortevio.aquarius_contacts.contact.ContactDetails;
import com.talrimex.mbedriftsnett.domain.NumberEntry;

import java.util.ArrayList;
import java.util.List;

class ContactDetailsHelper
{

    /**
     * Null numbers and an empty email are left out, so an entry with only a mobile number gives a
     * one-item number list. When both numbers exist, the main number comes before the mobile
     * number.
     */
    static ContactDetails toContactDetails(NumberEntry numberEntry, String displayName)
    {
        List<String> emails = new ArrayList<>();
        List<String> numbers = new ArrayList<>();

        if (numberEntry.number != null)
        {
            numbers.add(numberEntry.number.getFullNumber());
        }

        if (numberEntry.mobileNumber != null)
        {
            numbers.add(numberEntry.mobileNumber.getFullNumber());
        }

        if (!StringUtils.isEmpty(numberEntry.email))
        {
            emails.add(numberEntry.email);
        }

        ArrayList<ContactAddress> contactAddresses = new ArrayList<>();

        // Exactly one address is always added, built from the street, postal code and city fields,
        // even when all three are null.
        ContactAddress contactAddress = ContactAddress.Builder.getBuilder()
                .street(numberEntry.streetAddress)
                .zip(numberEntry.postalCode)
                .city(numberEntry.city)
                .build();

        contactAddresses.add(contactAddress);

        return ContactDetails.Builder.getBuilder()
                .numbers(numbers)
                .addresses(contactAddresses)
                .displayName(displayName)
                .emails(emails)
                .build();
    }

}
