/*
 * Column names used below HONEYCOMB, as chosen by ContactUtilsConstantsStrategy: the phone display
 * name, the phone number as entered and the generic data column for email.
 */
package com.tortevio.aquarius_contacts.contact;

import android.provider.ContactsContract;

public class ContactUtilsConstantsPreHoneycomb implements ContactUtilsConstantsStrategy.Constants {
    @Override
    public String columnDisplayNamePrimary() {
        return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
    }

    @Override
    public String columnRawPhoneNumber() {
        return ContactsContract.CommonDataKinds.Phone.NUMBER;
    }

    @Override
    public String columnEmailAddress() {
        return ContactsContract.CommonDataKinds.Email.DATA;
    }
}
