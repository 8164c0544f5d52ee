/*
 * Builds the transfer intent, adding the number's full form as an extra when a number is given.
 */
package com.talrimex.mbedriftsnett.transfer;

import android.content.Intent;

import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class TransferIntent {
    private static final String ACTION_TRANSFER = "com.talrimex.mbedriftsnett.action.TRANSFER";
    public static final String EXTRA_NUMBER = "number";


    public static Intent create(PhoneNumber number) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TRANSFER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With a null number the intent has no extra, so receivers must treat EXTRA_NUMBER as
        // optional.
        if (number != null) {
            intent.putExtra(EXTRA_NUMBER, number.getFullNumber());
        }

        return intent;
    }

}
