/*
 * Package-private contract for saving favorites and conference participants as FavoriteEntry
 * objects. Each kind has create-or-update, remove, list, lookup by number or by id, and count
 * operations, and a single clear empties both.
 */
package com.talrimex.mbedriftsnett.favorites;

import java.util.List;

interface IFavoritesDatabase {

    FavoriteEntry createOrUpdateFavorite(FavoriteEntry favoriteEntry);

    boolean removeFavorite(FavoriteEntry favoriteEntry);

    List<FavoriteEntry> getAllFavorites();

    FavoriteEntry getFavoriteByNumber(String number);

    FavoriteEntry getFavoriteById(String id);

    int getFavoriteCount();

    boolean clear();

    FavoriteEntry createOrUpdateParticipant(FavoriteEntry favoriteEntry);

    boolean removeParticipant(FavoriteEntry favoriteEntry);

    List<FavoriteEntry> getAllParticipants();

    FavoriteEntry getParticipantByNumber(String number);

    FavoriteEntry getParticipantById(String id);

    int getParticipantCount();
}
