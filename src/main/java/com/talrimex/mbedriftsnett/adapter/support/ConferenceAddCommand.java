/*
 * Adds a conference participant in two steps. execute hands this command to a new ConferenceAdd,
 * which may ask the user to pick a number in a dialog. ConferenceAdd then calls back
 * addParticipant, which writes the chosen entry to FavoritesDatabase.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import android.content.Context;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;

public class ConferenceAddCommand implements Command {

    private final Context context;
    private final FavoritesDatabase database;
    private final EntryItemDisplayable entryItem;

    public ConferenceAddCommand(Context context, EntryItemDisplayable entryItem) {
        this.context = context;
        this.database = new FavoritesDatabase(context);
        this.entryItem = entryItem;
    }

    @Override
    public void execute() {
        // A fresh ConferenceAdd is built on every execute. When a number-choice dialog is shown,
        // the participant is stored after execute has already returned.
        ConferenceAdd conferenceAdd = new ConferenceAdd(context, entryItem, this);
        conferenceAdd.createParticipant();
    }

    public void addParticipant(FavoriteEntry conferenceEntry) {
        database.createOrUpdateParticipant(conferenceEntry);
    }
}
