package com.talrimex.mbedriftsnett.activity;

import android.app.Activity;
import android.widget.Toast;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;

/**
 * Utility operations for favorites.
 */
public class FavoriteUtils {
    /**
     * Creates or updates the given favorite. Displays an appropriate toast if successful.
     *
     * @param activity
     *            an activity context
     * @return the stored entry, or {@code null} if the entry could not be stored.
     */
    public static FavoriteEntry createOrUpdateFavorite(final Activity activity, final FavoriteEntry entry) {
        final FavoritesDatabase db = new FavoritesDatabase(activity);
        final FavoriteEntry savedEntry = db.createOrUpdateFavorite(entry);
        if (savedEntry != null) {
            Toast.makeText(activity, activity.getString(R.string.edit_favorite_saved_msg), Toast.LENGTH_SHORT).show();
        }
        return savedEntry;
    }
}
