/*
 * Removes a conference participant from the stored data and from the adapter that lists it, so the
 * list matches the database.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import com.talrimex.mbedriftsnett.adapter.ConferenceParticipantAdapter;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;

public class ConferenceDeleteCommand implements Command {

    private final FavoritesDatabase database;
    private final FavoriteEntry entry;
    private final ConferenceParticipantAdapter adapter;

    public ConferenceDeleteCommand(ConferenceParticipantAdapter adapter, FavoriteEntry entry) {
        this.database = new FavoritesDatabase(adapter.getContext());
        this.entry = entry;
        this.adapter = adapter;
    }

    @Override
    public void execute() {
        // The stored row is removed first and the adapter entry second. If the database call
        // throws, the list still shows the participant.
        database.removeParticipant(entry);
        adapter.remove(entry);
    }
}
