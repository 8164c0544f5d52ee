/*
 * Reads every row of the Favorites table under older column layouts, with one static reader per
 * layout, into lists of FavoriteEntry. Each reader queries with no selection or ordering, walks
 * the cursor once, builds each entry with a null first argument, and closes the cursor before
 * returning. The int fields number the layouts 1 to 5, and readers exist only for the first four.
 */
package com.talrimex.mbedriftsnett.favorites;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class Upgrades {

    /**
     * Layout numbers; they are public and non-final, so any code can reassign them.
     */
    public static int versionA = 1;
    public static int versionB = 2;
    public static int versionC = 3;
    public static int versionD = 4;
    public static int versionE = 5;

    /**
     * In the first layout the name is read from a LastName column. An empty table gives an empty
     * list.
     */
    public static List<FavoriteEntry> getFavoritesFromDatabaseVersionA(SQLiteDatabase database) {
        List<FavoriteEntry> list = new ArrayList<>();
        Cursor cursor = database.query("Favorites", new String[]{"Number", "LastName"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            String name = cursor.getString(1);

            list.add(new FavoriteEntry(null, number, name));
        }
        cursor.close();
        return list;
    }

    public static List<FavoriteEntry> getFavoritesFromDatabaseVersionB(SQLiteDatabase database) {
        List<FavoriteEntry> list = new ArrayList<>();
        // Indexes 0 and 1 follow the order of the projection array, not the table's own column
        // order.
        Cursor cursor = database.query("Favorites", new String[]{"Number", "Name"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            String name = cursor.getString(1);

            list.add(new FavoriteEntry(null, number, name));
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the same two columns as the B reader.
     */
    public static List<FavoriteEntry> getFavoritesFromDatabaseVersionC(SQLiteDatabase database) {
        List<FavoriteEntry> list = new ArrayList<>();
        Cursor cursor = database.query("Favorites", new String[]{"Number", "Name"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            list.add(new FavoriteEntry(null, number, name));
        }
        cursor.close();
        return list;
    }


    public static List<FavoriteEntry> getFavoritesFromDatabaseVersionD(SQLiteDatabase database) {
        List<FavoriteEntry> list = new ArrayList<>();
        // The fourth layout adds two image URI columns, read at indexes 2 and 3.
        Cursor cursor = database.query("Favorites", new String[]{"Number", "Name", "FavoriteImageUri", "FavoriteEntryImageUri"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            String favoriteImageUri = cursor.getString(2);
            String favoriteEntryImageUri = cursor.getString(3);
            FavoriteEntry entry = new FavoriteEntry(null, number, name);
            // Both stored strings pass through FavoritesDatabase.toImageUri before they are set on
            // the entry.
            entry.setContactImage(FavoritesDatabase.toImageUri(favoriteImageUri));
            entry.setCorporateContactImage(FavoritesDatabase.toImageUri(favoriteEntryImageUri));
            list.add(entry);
        }
        cursor.close();
        return list;
    }


}
