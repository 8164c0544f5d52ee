/*
 * Lets the user pick a conference participant from the shared lookup screen. A chosen number is
 * saved to the favorites database as a participant and the screen closes, so the conference screen
 * picks it up when it resumes. The favorites button opens the favorite lookup in conference mode,
 * and any result that comes back closes this screen as well. Usage tracking starts on resume and
 * stops on pause.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.content.Intent;
import android.os.Bundle;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.favorite.FavoriteLookupActivity;
import com.talrimex.mbedriftsnett.activity.lookup.LookupActivity;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;

public class ConferenceParticipantLookupActivity extends LookupActivity {
    private FavoritesDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.conference_participant_lookup_title));
        UsageTracking.onConferenceLookupActivity();
        database = new FavoritesDatabase(this);
    }

    @Override
    protected LookupType getLookupType() {
        return LookupType.CONFERENCE;
    }

    @Override
    protected void onFavoriteClick() {
        FavoriteLookupActivity.launch(this, LookupType.CONFERENCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for every request code and result code.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracking.startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UsageTracking.stopTracking();
    }

    @Override
    protected void onNumberSelect(String displayName, String number) {
        FavoriteEntry entry = new FavoriteEntry(null, displayName, number);
        // Saves through createOrUpdateParticipant rather than returning a result;
        // ConferenceFragment reads the database in onResume.
        database.createOrUpdateParticipant(entry);
        finish();
    }

    @Override
    protected boolean shouldShowRecentlyUsed() {
        // The recently-used list is turned off for conference lookups.
        return false;
    }
}
