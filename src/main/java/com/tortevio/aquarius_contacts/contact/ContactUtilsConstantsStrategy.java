package com.tortevio.aquarius_contacts.contact;

import android.os.Build;

/**
 * Strategy that picks the contact db column names to use for the running API level.
 */
public class ContactUtilsConstantsStrategy {
    public static Constants getInstance() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new ContactUtilsConstantsPreHoneycomb();
        }
        return new ContactUtilsConstants();
    }

    public interface Constants {
        String columnDisplayNamePrimary();
        String columnRawPhoneNumber();
        String columnEmailAddress();
    }

}
