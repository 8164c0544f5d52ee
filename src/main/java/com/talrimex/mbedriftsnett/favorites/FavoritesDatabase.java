/*
 * Stores favorites and conference participants in two SQLite tables with the same columns, inside
 * one file, and maps their rows to FavoriteEntry objects. Each public operation takes a static
 * lock, opens the writable database, runs one query or change, and closes it again, so no
 * connection stays open between calls. Writes go through valuesForEntry and reads through
 * extractEntryFromCursor, and both must use the same column names. When the schema version rises,
 * the helper reads the old favorites through Upgrades, drops and recreates both tables, and
 * re-inserts only the favorites, so stored participants are discarded. Participant changes also
 * report their outcome to the user as Toast messages.
 */
package com.talrimex.mbedriftsnett.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesDatabase implements IFavoritesDatabase {

    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade the next time the database is
     * opened.
     */
    private final static int DATABASE_VERSION = Upgrades.versionE;

    private static final String DATABASE_FILENAME = "favorites.db";

    private static final String FAVORITE_ENTRY_TABLE = "Favorites";
    private static final String PARTICIPANT_ENTRY_TABLE = "ConferenceParticipants";

    /**
     * Both tables use this key column, which lets the shared row helpers serve either table.
     */
    private static final String FAVORITE_ENTRY_PK = "FavoritePK";
    private static final String FAVORITE_ENTRY_NUMBER = "Number";
    private static final String FAVORITE_ENTRY_NAME = "Name";
    private static final String FAVORITE_CORPORATE_IMAGE_URI = "FavoriteEntryImageUri";
    private static final String FAVORITE_CONTACT_IMAGE_URI = "FavoriteImageUri";
    private static final String FAVORITE_ABOUT_ME = "FavoriteEntryAboutMe";
    private static final String FAVORITE_FREE_TEXT_STATUS= "FavoriteEntryFreeTextStatus";

    /**
     * Static, so every instance in the process shares one lock. Two instances therefore cannot
     * open and close the same file at once, even though each has its own helper.
     */
    private static final Object databaseLock = new Object();
    private final Context context;
    private DatabaseHelper databaseHelper;


    /**
     * Set by open and released by close. It is only valid inside a block that holds databaseLock.
     */
    private SQLiteDatabase database;

    public FavoritesDatabase(final Context context) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context, DATABASE_FILENAME, null, DATABASE_VERSION);
    }

    /**
     * Null or empty values are left out of the ContentValues. On insert those columns stay NULL,
     * and on update they keep their old contents, so setting a name to "" does not clear it in the
     * table.
     */
    private static void addValueForKey(ContentValues values, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    /**
     * The first getWritableDatabase call on a fresh or outdated file runs onCreate or onUpgrade
     * before returning. It throws SQLiteException if the file cannot be opened.
     */
    private void open() throws SQLiteException {
        database = databaseHelper.getWritableDatabase();
    }

    private void close() {
        database.close();
    }

    private void closeCursor(Cursor cursor) {
        cursor.close();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(sqlForCreateFavoriteTable());
            db.execSQL(sqlForCreateParticipantTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Crashlytics.log(Log.WARN, "FavoritesDatabase", "STARTING DB UPGRADE");
            Crashlytics.log(Log.DEBUG, "FavoritesDatabase", " -> Upgrading Favorites database from "+oldVersion+" to "+newVersion);
            // Starts empty so that an old version not listed below still gets fresh tables, just
            // with no favorites carried over.
            List<FavoriteEntry> entries = Collections.emptyList();
            if (oldVersion == Upgrades.versionA) {
                entries = Upgrades.getFavoritesFromDatabaseVersionA(db);
            } else if (oldVersion == Upgrades.versionB) {
                entries = Upgrades.getFavoritesFromDatabaseVersionB(db);
            } else if (oldVersion == Upgrades.versionC) {
                entries = Upgrades.getFavoritesFromDatabaseVersionC(db);
            } else if (oldVersion == Upgrades.versionD) {
                entries = Upgrades.getFavoritesFromDatabaseVersionD(db);
            }
            Crashlytics.log(Log.DEBUG, "FavoritesDatabase", " -> found "+entries.size()+" favorites, attempting to move.");
            Crashlytics.log(Log.DEBUG, "FavoritesDatabase", " -> dropping table");
            //Drop both tables, recreate them and re-insert the old favorites
            db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_ENTRY_TABLE);
            // Participants are dropped here but never read beforehand, so conference participants
            // do not survive an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + PARTICIPANT_ENTRY_TABLE);
            Crashlytics.log(Log.DEBUG, "FavoritesDatabase", " -> dropped table, creating new one");
            // Reuses onCreate so the rebuilt tables always match a fresh install.
            onCreate(db);
            Crashlytics.log(Log.DEBUG, "FavoritesDatabase", " -> created new table");
            for (FavoriteEntry entry : entries) {
                // valuesForEntry never includes the pk, so re-inserted favorites get new
                // autoincrement keys and old ids stop matching.
                db.insert(FAVORITE_ENTRY_TABLE, null, valuesForEntry(entry));
            }
            Crashlytics.log(Log.WARN, "FavoritesDatabase", " -> DONE UPGRADING");
        }

        private String sqlForCreateFavoriteTable() {
            final StringBuilder result = new StringBuilder();
            result.append("CREATE TABLE ");
            result.append(FAVORITE_ENTRY_TABLE);
            result.append("(");
            result.append(FAVORITE_ENTRY_PK);
            result.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            result.append(FAVORITE_ENTRY_NUMBER);
            result.append(" TEXT, ");
            result.append(FAVORITE_ENTRY_NAME);
            result.append(" TEXT, ");
            result.append(FAVORITE_CONTACT_IMAGE_URI);
            result.append(" TEXT, ");
            result.append(FAVORITE_CORPORATE_IMAGE_URI);
            result.append(" TEXT, ");
            result.append(FAVORITE_ABOUT_ME);
            result.append(" TEXT, ");
            result.append(FAVORITE_FREE_TEXT_STATUS);
            result.append(" TEXT );");
            return result.toString();
        }

        /**
         * Keeps the same columns as the favorites table, so valuesForEntry and
         * extractEntryFromCursor work unchanged for participants.
         */
        private String sqlForCreateParticipantTable() {
            final StringBuilder result = new StringBuilder();
            result.append("CREATE TABLE ");
            result.append(PARTICIPANT_ENTRY_TABLE);
            result.append("(");
            result.append(FAVORITE_ENTRY_PK);
            result.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            result.append(FAVORITE_ENTRY_NUMBER);
            result.append(" TEXT, ");
            result.append(FAVORITE_ENTRY_NAME);
            result.append(" TEXT, ");
            result.append(FAVORITE_CONTACT_IMAGE_URI);
            result.append(" TEXT, ");
            result.append(FAVORITE_CORPORATE_IMAGE_URI);
            result.append(" TEXT, ");
            result.append(FAVORITE_ABOUT_ME);
            result.append(" TEXT, ");
            result.append(FAVORITE_FREE_TEXT_STATUS);
            result.append(" TEXT );");
            return result.toString();
        }
    }

    @Override
    public FavoriteEntry createOrUpdateFavorite(final FavoriteEntry entry) {
        // Throws IllegalArgumentException for an empty number or name. Participants, by contrast,
        // are only checked for a number and are rejected with a message instead of an exception.
        validateFavoriteEntry(entry);
        return createOrUpdateEntry(entry, FAVORITE_ENTRY_TABLE);
    }

    private void validateFavoriteEntry(final FavoriteEntry entry) {
        if(TextUtils.isEmpty(entry.getNumber())) {
            throw new IllegalArgumentException("Can't insert FavoriteEntry, number is empty");
        }
        if(TextUtils.isEmpty(entry.getName())) {
            throw new IllegalArgumentException("Can't insert FavoriteEntry, name is empty");
        }
    }

    @Override
    public FavoriteEntry createOrUpdateParticipant(FavoriteEntry entry) {
        // Read before saving for the success message; for an entry with no name, getDisplayName
        // already yields the formatted number.
        String name = entry.getDisplayName();
        if (!validateParticipantEntry(entry)) {
            Toast.makeText(context,
                context.getString(R.string.conference_participant_invalid_not_added),
                Toast.LENGTH_SHORT).show();
            return null;
        }
        final FavoriteEntry existing = getByNumberFromTable(entry.getNumber(), PARTICIPANT_ENTRY_TABLE);
        // A row with the same number but a different pk counts as a duplicate. A new entry with a
        // null pk whose number is already stored is always rejected here, while updating the row
        // that owns the number is allowed.
        if (existing != null && !existing.getPk().equals(entry.getPk())) {
            Toast.makeText(context,
                context.getString(R.string.conference_participant_already_added),
                Toast.LENGTH_SHORT).show();
            return null;
        }
        FavoriteEntry updated = createOrUpdateEntry(entry, PARTICIPANT_ENTRY_TABLE);
        if (updated != null) {
            // The number is formatted only for the message, so an empty display name still names
            // the participant.
            String number = entry.getPhoneNumber().getDisplayFormat();
            String participant = !TextUtils.isEmpty(name) ? name : number;
            Toast.makeText(context,
                context.getString(R.string.conference_participant_added, participant),
                Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,
                context.getString(R.string.conference_participant_not_added),
                Toast.LENGTH_SHORT).show();
        }
        return updated;
    }

    private boolean validateParticipantEntry(FavoriteEntry entry) {
        return !TextUtils.isEmpty(entry.getNumber());
    }

    /**
     * With a pk, the row with that key is updated and the passed entry is returned as is; the
     * updated row count is not checked. Without a pk, a new row is inserted. Android's insert
     * returns -1 on failure, and in that case the entry comes back unchanged with a null pk. On
     * success the entry is read back from the table so the result carries its new pk.
     */
    private FavoriteEntry createOrUpdateEntry(FavoriteEntry entry, String tableName) {
        FavoriteEntry toSave = entry;
        synchronized (databaseLock) {
            open();
            final ContentValues values = valuesForEntry(entry);
            if (entry.getPk() != null) {
                database.update(tableName, values, FAVORITE_ENTRY_PK + " = ?", new String[]{entry.getPk().toString()});
            } else {
                final long pk = database.insert(tableName, null, values);
                if (pk > 0) {
                    // Reads the whole table with no ordering and takes its last row as the row
                    // just inserted.
                    Cursor cursor = database.query(tableName, null, null, null, null, null, null);
                    if (cursor.moveToLast()) {
                        toSave = extractEntryFromCursor(cursor);
                    }
                    closeCursor(cursor);
                }
            }
            close();
        }
        return toSave;
    }

    /**
     * The pk is never written, so the database alone assigns keys and updates select the row
     * through the where clause.
     */
    private ContentValues valuesForEntry(final FavoriteEntry entry) {
        final ContentValues values = new ContentValues();
        addValueForKey(values, FAVORITE_ENTRY_NUMBER, entry.getNumber());
        addValueForKey(values, FAVORITE_ENTRY_NAME, entry.getName());
        addValueForKey(values, FAVORITE_CONTACT_IMAGE_URI, entry.getContactImage() != null ? entry.getContactImage().toString(): null);
        addValueForKey(values, FAVORITE_CORPORATE_IMAGE_URI, entry.getCorporateContactImage() != null ? entry.getCorporateContactImage().toString(): null);
        addValueForKey(values, FAVORITE_ABOUT_ME, entry.getAboutMe());
        addValueForKey(values, FAVORITE_FREE_TEXT_STATUS, entry.getEntryStatusText());
        return values;
    }

    /**
     * Columns are found by name, so the column order in the table does not matter.
     */
    private FavoriteEntry extractEntryFromCursor(final Cursor cursor) {
        final Integer pk = extractIntegerFromColumn(cursor, FAVORITE_ENTRY_PK);
        final String number = extractStringFromColumn(cursor, FAVORITE_ENTRY_NUMBER);
        final String name = extractStringFromColumn(cursor, FAVORITE_ENTRY_NAME);
        FavoriteEntry entry = new FavoriteEntry(pk, number, name);
        // toImageUri turns a NULL column into null, and the setters ignore null, so a missing
        // image stays null on the new entry.
        entry.setContactImage(toImageUri(extractStringFromColumn(cursor, FAVORITE_CONTACT_IMAGE_URI)));
        entry.setCorporateContactImage(toImageUri(extractStringFromColumn(cursor, FAVORITE_CORPORATE_IMAGE_URI)));
        entry.setAboutMe(extractStringFromColumn(cursor, FAVORITE_ABOUT_ME));
        entry.setEntryStatusText(extractStringFromColumn(cursor, FAVORITE_FREE_TEXT_STATUS));

        return entry;
    }

    /**
     * Null passes through as null instead of reaching Uri.parse.
     */
    static Uri toImageUri(String uriString) {
        if (uriString == null) {
            return null;
        }
        return Uri.parse(uriString);
    }


    private String extractStringFromColumn(final Cursor cursor, final String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * getInt returns a primitive, so an entry built from a row always has a non-null pk.
     */
    private Integer extractIntegerFromColumn(final Cursor cursor, final String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    @Override
    public boolean removeFavorite(final FavoriteEntry entry) {
        return removeEntryFromTable(entry, FAVORITE_ENTRY_TABLE);
    }

    @Override
    public boolean removeParticipant(FavoriteEntry entry) {
        return removeEntryFromTable(entry, PARTICIPANT_ENTRY_TABLE);
    }

    /**
     * An entry without a pk was never stored, so false is returned without opening the database.
     * Success means exactly one row was deleted.
     */
    private boolean removeEntryFromTable(final FavoriteEntry entry, String tableName) {
        if (entry.getPk() == null) {
            return false;
        }
        synchronized (databaseLock) {
            open();
            // The Integer pk is formatted as digits, so pk 12 gives the clause FavoritePK = 12.
            final String clause = FAVORITE_ENTRY_PK + " = " + entry.getPk();
            final int num = database.delete(tableName, clause, null);
            final boolean result = num == 1;
            close();
            return result;
        }
    }

    @Override
    public List<FavoriteEntry> getAllFavorites() {
        return getAllForTable(FAVORITE_ENTRY_TABLE);
    }

    @Override
    public List<FavoriteEntry> getAllParticipants() {
        return getAllForTable(PARTICIPANT_ENTRY_TABLE);
    }

    /**
     * The read runs inside a transaction. If an exception occurs it is logged and the rows read
     * before it are returned, so a failure looks like a shorter list rather than an error. The
     * cursor, transaction and database are closed in finally.
     */
    private List<FavoriteEntry> getAllForTable(String tableName) {
        synchronized (databaseLock) {
            final List<FavoriteEntry> result = new ArrayList<FavoriteEntry>();
            Cursor cursor = null;
            try {
                open();
                database.beginTransaction();
                cursor = database.query(tableName, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    final FavoriteEntry entry = extractEntryFromCursor(cursor);
                    result.add(entry);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.endTransaction();
                close();
            }
            return result;
        }
    }

    /**
     * A null number, or a form that is empty, counts as nothing removed. The result is true when
     * either form deleted at least one row.
     */
    public boolean removeFavoritesByNumber(final PhoneNumber number) {
        if (number == null) {
            return false;
        }

        // Both number forms are removed, so no short-circuit here
        final boolean removedFull = removeFavoriteByNumberFromTable(number.getFullNumber(), FAVORITE_ENTRY_TABLE);
        final boolean removedActual = removeFavoriteByNumberFromTable(number.getActualNumber(), FAVORITE_ENTRY_TABLE);
        return removedFull || removedActual;
    }

    private boolean removeFavoriteByNumberFromTable(String number, String tableName) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        synchronized (databaseLock) {
            boolean removedOne = false;
            open();
            // sqlEscapeString wraps the value in quotes and doubles any quote inside it, so 12
            // becomes '12' in the where clause.
            final String escapedNumber = DatabaseUtils.sqlEscapeString(number);
            final String query = FAVORITE_ENTRY_NUMBER + " = " + escapedNumber;
            final int removed = database.delete(tableName, query, null);
            if (removed > 0) {
                removedOne = true;
            }

            close();
            return removedOne;
        }
    }

    /**
     * Entries without a parsed number cannot be matched and give null.
     */
    public FavoriteEntry findFavorite(EntryItemDisplayable entry) {

        PhoneNumber number = entry.getPhoneNumber();
        if (number != null) {
            return findFavorite(number);
        }

        return null;
    }

    /**
     * The full form is tried first and the actual form only if that finds nothing. This uses the
     * same two forms that removeFavoritesByNumber deletes.
     */
    private FavoriteEntry findFavorite(PhoneNumber number) {
        FavoriteEntry entry = getFavoriteByNumber(number.getFullNumber());
        if (entry == null) {
            entry = getFavoriteByNumber(number.getActualNumber());
        }
        return entry;
    }

    @Override
    public FavoriteEntry getFavoriteByNumber(final String number) {
        return getByNumberFromTable(number, FAVORITE_ENTRY_TABLE);
    }

    @Override
    public FavoriteEntry getParticipantByNumber(final String number) {
        return getByNumberFromTable(number, PARTICIPANT_ENTRY_TABLE);
    }

    /**
     * Every matching row overwrites the previous one, so if a number appears twice the last row
     * read is returned. With no match the result is null.
     */
    private FavoriteEntry getByNumberFromTable(final String number, String tableName) {
        synchronized (databaseLock) {
            open();
            final String[] args = new String[]{number};
            FavoriteEntry entry = null;
            Cursor cursor = database.query(tableName, null, FAVORITE_ENTRY_NUMBER + " = ?", args, null, null, null, null);
            while (cursor.moveToNext()) {
                entry = extractEntryFromCursor(cursor);
            }
            closeCursor(cursor);
            close();
            return entry;
        }
    }

    @Override
    public FavoriteEntry getFavoriteById(final String favoriteId) {
        return getByIdFromTable(favoriteId, FAVORITE_ENTRY_TABLE);
    }

    @Override
    public FavoriteEntry getParticipantById(String favoriteId) {
        return getByIdFromTable(favoriteId, PARTICIPANT_ENTRY_TABLE);
    }

    /**
     * The id is bound as text. Because the key column is an integer, SQLite compares "5" as the
     * number 5, so it matches the row with pk 5.
     */
    private FavoriteEntry getByIdFromTable(final String favoriteId, String tableName) {
        synchronized (databaseLock) {
            open();
            final String[] args = new String[]{favoriteId};
            FavoriteEntry entry = null;
            final Cursor cursor = database.query(tableName, null, FAVORITE_ENTRY_PK + " = ?", args, null, null, null, null);
            while (cursor.moveToNext()) {
                entry = extractEntryFromCursor(cursor);
            }
            closeCursor(cursor);
            close();
            return entry;
        }
    }

    @Override
    public int getFavoriteCount() {
        return getCount(FAVORITE_ENTRY_TABLE);
    }

    @Override
    public int getParticipantCount() {
        return getCount(PARTICIPANT_ENTRY_TABLE);
    }

    /**
     * Counts rows by querying only the key column and taking the cursor's size.
     */
    private int getCount(String tableName) {
        synchronized (databaseLock) {
            open();
            Cursor cursor = database.query(tableName, new String[]{FAVORITE_ENTRY_PK}, null, null, null, null, null, null);
            final int count = cursor.getCount();
            closeCursor(cursor);
            close();
            return count;
        }
    }

    @Override
    public boolean clear() {
        // Because of &&, participants are only cleared when clearing favorites reported success.
        return clearTable(FAVORITE_ENTRY_TABLE) && clearTable(PARTICIPANT_ENTRY_TABLE);
    }

    private boolean clearTable(String tableName) {
        synchronized (databaseLock) {
            open();
            Cursor cursor = database.query(tableName, new String[]{FAVORITE_ENTRY_PK}, null, null, null, null, null, null);
            final int cursorCount = cursor.getCount();
            // A where clause of "1" matches every row and makes delete return the number removed.
            // Comparing that with the earlier count tells whether every row went.
            final int deletedRows = database.delete(tableName, "1", null);
            closeCursor(cursor);
            close();
            return cursorCount == deletedRows;
        }
    }
}
