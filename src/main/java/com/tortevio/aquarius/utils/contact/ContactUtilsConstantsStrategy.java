package com.tortevio.aquarius.utils.contact;

import android.os.Build;

public class ContactUtilsConstantsStrategy {

    public static Constants getInstance() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                new ContactUtilsConstantsPreHoneycomb() : new ContactUtilsConstants();
    }

    public interface Constants {

        /**
         * Table column for the phone number as stored by the platform version
         */
        String columnRawPhoneNumber();

        /**
         * Table column for the e-mail address
         */
        String columnEmailAddress();

        /**
         * Table column for contact's displayed name
         */
        String columnDisplayNamePrimary();
    }
}
