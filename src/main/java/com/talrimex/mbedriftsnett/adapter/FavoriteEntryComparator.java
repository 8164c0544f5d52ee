/*
 * Orders favorites by display name, ignoring case.
 */
package com.talrimex.mbedriftsnett.adapter;

import android.text.TextUtils;

import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;

import java.util.Comparator;

public class FavoriteEntryComparator implements Comparator<FavoriteEntry> {

    @Override
    public int compare(FavoriteEntry lhs, FavoriteEntry rhs) {

        // Emptiness is tested on getName, but ordering uses getDisplayName. Entries with an empty
        // name go last and compare equal to each other; for example, "Alice" sorts before "bob",
        // and "bob" sorts before an entry with an empty name.
        if (TextUtils.isEmpty(lhs.getName()) && TextUtils.isEmpty(rhs.getName())) {
            return 0;
        } else if (TextUtils.isEmpty(lhs.getName())) {
            return 1;
        } else if (TextUtils.isEmpty(rhs.getName())) {
            return -1;
        }
        return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
    }
}
