/*
 * Builds ACTION_SENDTO intents for an SMS to a phone number, URI-encoded into an smsto: URI, and
 * for an email to a NumberEntry's address, put into mailto: as it is.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Intent;
import android.net.Uri;

import com.talrimex.mbedriftsnett.domain.NumberEntry;

public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent createSmsIntent(String number) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)));
    }

    public static Intent createEmailIntent(NumberEntry entry) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + entry.email));
    }
}
