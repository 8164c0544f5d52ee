/*
 * Shows favorite entries as list rows sorted by display name, ignoring case. setEntries replaces
 * the adapter's contents with a sorted copy of the given entries and refreshes the list. getView
 * binds each entry through ListItemGuiCache: name and number, a call action for the number, and
 * the entry's availability status.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoritesAdapter extends ArrayAdapter<FavoriteEntry> {

	private FavoriteEntryComparator comparator = new FavoriteEntryComparator();

	public FavoritesAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Collections.sort sorts the caller's list in place before the entries are copied in, so the
	 * caller sees the new order too.
	 */
	public void setEntries(List<FavoriteEntry> entries) {
		clear();
		Collections.sort(entries, comparator);
		addEntries(entries);
		// Tells the attached list to redraw with the new rows.
		notifyDataSetChanged();
	}

	private void addEntries(List<FavoriteEntry> entries) {
		for (FavoriteEntry entry : entries) {
			add(entry);
		}
	}

	@Override
	public View getView(int pos, View recycledView, ViewGroup viewGroup) {
		// Inflates a new row when recycledView is null; otherwise reuses the holder stored on the
		// recycled row, so every field below must be reset for this entry.
		ListItemGuiCache guiCache = ListItemGuiCache.newOrCached(recycledView, viewGroup, getContext());
		FavoriteEntry entry = getItem(pos);
		PhoneNumber phoneNumber = entry.getPhoneNumber();

		guiCache.setNameAndNumber(entry.getDisplayName(), phoneNumber);
		guiCache.setAction(ActionFactory.callAction(getContext(), phoneNumber));
        guiCache.setPresence(entry.availStatus);

		return guiCache.getMainView();
	}

	/**
	 * Orders by display name, ignoring case, so "anna" comes before "Bjorn".
	 */
	static class FavoriteEntryComparator implements Comparator<FavoriteEntry> {
		@Override
		public int compare(FavoriteEntry fav1, FavoriteEntry fav2) {
			return fav1.getDisplayName().compareToIgnoreCase(fav2.getDisplayName());
		}
	}
}
