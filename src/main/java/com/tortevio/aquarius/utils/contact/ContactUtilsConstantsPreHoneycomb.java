/*
 * Supplies column names for platforms before Honeycomb: the plain NUMBER column for phones, the
 * generic DATA column for email, and the contact's DISPLAY_NAME.
 */
package com.tortevio.aquarius.utils.contact;

import android.provider.ContactsContract;

public class ContactUtilsConstantsPreHoneycomb implements ContactUtilsConstantsStrategy.Constants {

    @Override
    public String columnEmailAddress() {
        return ContactsContract.CommonDataKinds.Email.DATA;
    }

    @Override
    public String columnDisplayNamePrimary() {
        return ContactsContract.Contacts.DISPLAY_NAME;
    }

    @Override
    public String columnRawPhoneNumber() {
        return ContactsContract.CommonDataKinds.Phone.NUMBER;
    }
}
