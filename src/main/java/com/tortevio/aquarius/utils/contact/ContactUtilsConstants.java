/*
 * Supplies the newer platform column names, chosen when SDK_INT is at least Honeycomb: the
 * normalized phone number, the email ADDRESS column and the raw contact's primary display name.
 */
package com.tortevio.aquarius.utils.contact;

import android.provider.ContactsContract;

public class ContactUtilsConstants implements ContactUtilsConstantsStrategy.Constants {

    @Override
    public String columnEmailAddress() {
        return ContactsContract.CommonDataKinds.Email.ADDRESS;
    }

    @Override
    public String columnDisplayNamePrimary() {
        return ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY;
    }

    @Override
    public String columnRawPhoneNumber() {
        return ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
    }
}
