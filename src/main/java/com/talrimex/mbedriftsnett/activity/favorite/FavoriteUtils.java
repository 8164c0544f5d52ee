/*
 * Holds the validation rules for the favorite name and number fields, and a save helper that
 * writes through FavoritesDatabase. The helper shows a confirmation toast only when the database
 * returns an entry.
 */
package com.talrimex.mbedriftsnett.activity.favorite;

import android.content.Context;
import android.widget.Toast;

import com.tortevio.aquarius.utils.validation.InputValidator;
import com.tortevio.aquarius.utils.validation.InputValidatorRegexp;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;

public class FavoriteUtils {

	// The favorite name must be at least two characters long
	private static final String NAME_VALID_PATTERN = "^.{2,}$";

	// The number must be at least three characters of digits, '*', '#' or '+'.
	private static final String NUMBER_VALID_PATTERN = "^([*#+0123456789]{3,})$";

	/**
	 * Returns null without a toast when the save fails, leaving the error message to the caller,
	 * as EditFavoriteActivity does.
	 */
	public static FavoriteEntry createOrUpdateFavorite(Context context, FavoriteEntry favoriteEntry) {
		FavoritesDatabase favoritesDatabase = new FavoritesDatabase(context);
		FavoriteEntry entry = favoritesDatabase.createOrUpdateFavorite(favoriteEntry);

		if (entry != null) {
			Toast.makeText(context, context.getString(R.string.edit_favorite_saved_msg), Toast.LENGTH_SHORT).show();
		}
		return entry;
	}

	public static InputValidator createNameValidator() {
		return new InputValidatorRegexp(NAME_VALID_PATTERN);
	}

	/**
	 * For example, "+4712" and "*#1" pass, while "12 34" fails because a space is outside the
	 * allowed characters.
	 */
	public static InputValidator createNumberValidator() {
		return new InputValidatorRegexp(NUMBER_VALID_PATTERN);
	}
}
