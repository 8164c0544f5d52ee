/*
 * Builds the SENDTO intent that opens an SMS composer. The message body comes from
 * ConferenceMessageFactory, and the recipients are the participants' numbers plus the user's own
 * number. A usage-tracking event is recorded each time an intent is built, whether or not the
 * message is later sent.
 */
package com.talrimex.mbedriftsnett.activity.conference.message;

import android.content.Intent;
import android.net.Uri;

import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

import java.util.List;

public class ConferenceSMSComposer {

    public static Intent createIntent(ConferenceMessageInput input) {
        UsageTracking.actionConferenceInvitePhone();

        String message = ConferenceMessageFactory.createSmsMessage(input);
        String uri = createUri(input.ownNumber, input.entries);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        intent.putExtra("sms_body", message);
        intent.putExtra("compose_mode", true);
        intent.putExtra("exit_on_sent", true);

        return intent;
    }

    /**
     * Each participant's full number is followed by ";", and the own number comes last. With
     * entries A and B and own number O, the result is "smsto:A;B;O". Without an own number, the
     * result ends in "smsto:A;B;".
     */
    private static String createUri(String ownNumber, List<FavoriteEntry> entries) {
        StringBuilder result = new StringBuilder();

        result.append("smsto:");
        for (FavoriteEntry entry : entries) {
            result.append(entry.getPhoneNumber().getFullNumber());
            result.append(";");
        }

        if (ownNumber != null) {
            result.append(ownNumber);
        }

        return result.toString();
    }
}
