/*
 * Column names for contact queries on HONEYCOMB and later, as chosen by
 * ContactUtilsConstantsStrategy: the primary display name, the normalized phone number and the
 * email address column.
 */
package com.tortevio.aquarius_contacts.contact;

import android.provider.ContactsContract;

public class ContactUtilsConstants implements ContactUtilsConstantsStrategy.Constants {

    @Override
    public String columnDisplayNamePrimary() {
        return ContactsContract.Data.DISPLAY_NAME_PRIMARY;
    }

    @Override
    public String columnRawPhoneNumber() {
        return ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
    }

    @Override
    public String columnEmailAddress() {
        return ContactsContract.CommonDataKinds.Email.ADDRESS;
    }
}
