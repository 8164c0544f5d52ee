/*
 * Keeps dialer entries and per-number call counts in a local SQLite database and answers text
 * searches over them. A single shared instance wraps an SQLiteOpenHelper. Each of search, add,
 * clear and registerCall takes a static lock, opens a writable connection, does its work, then
 * closes it. The private helpers (getSearchResultCursor, getCallCount, the single-entry add) use
 * that open `database` field and so must only run inside one of those calls. Schema changes are
 * applied step by step in the helper's onUpgrade.
 */
package com.talrimex.mbedriftsnett.dialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntryType;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to contain all Dialer data and handle all functionality related to saving and retrieving entries for Databae lookup.
 */
public class DialerSqlDatabase implements DialerDatabase {
    private static final String DATABASE_FILE = "dialer.db";
    private static final int DATABASE_VERSION_1 = 1;
    private static final int DATABASE_VERSION_2 = 2;
    private static final int DATABASE_VERSION_3 = 3;
    private static final int DATABASE_VERSION_4 = 4;
    /**
     * The helper is built with this value; raising it makes onUpgrade run for existing databases,
     * so each new version needs a matching step there.
     */
    private static final int DATABASE_VERSION_CURRENT = DATABASE_VERSION_4;

    private static final String TABLE_ENTRY_NAME = "entries";
    private static final String TABLE_CALL_COUNT = "callCount";

    private static final String FIELD_PK = "entryPk";

    static final String FIELD_NUMBER = "number";
    static final String FIELD_DISPLAY_NAME = "displayName";
    static final String FIELD_LOOKUP_KEY = "lookupKey";
    static final String FIELD_MOBILE = "mobile";
    static final String FIELD_TYPE = "type";
    static final String FIELD_TYPE_ID = "typeId";
    static final String FIELD_PICTURE_URL = "pictureUrl";
    static final String FIELD_CORPORATE_PICTURE = "corporatePictureUrl";
    static final String FIELD_ABOUT_ME_TEXT = "aboutMeText";
    static final String FIELD_FREE_STATUS_TEXT = "freeStatusText";
    static final String FIELD_COUNT = "count";

    /**
     * Static, so every instance shares it; it also guards the shared `database` field, which is
     * reassigned on each open and closed on each exit.
     */
    private static final Object lock = new Object();

    private static DialerSqlDatabase INSTANCE;

    /**
     * Lazily creates the one instance; synchronized so two threads cannot each build their own
     * helper.
     */
    public static synchronized DialerSqlDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DialerSqlDatabase(context);
        }

        return INSTANCE;
    }

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    private DialerSqlDatabase(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // a shorter-lived context alive.
        databaseHelper = new DatabaseHelper(context.getApplicationContext(), DATABASE_FILE, null, DATABASE_VERSION_CURRENT);
    }

    /**
     * getWritableDatabase may first create or upgrade the file through the helper's callbacks, and
     * throws SQLiteException if it cannot be opened.
     */
    private void open() throws SQLiteException {
        database = databaseHelper.getWritableDatabase();
    }

    private void close() {
        database.close();
    }

    @Override
    public List<DialerEntry> search(String text, boolean searchPhoneNumber, boolean loadProfileData) {
        synchronized (lock) {
            //ensuring for same number multiple entries dont exist

            Map<String, DialerEntry> filteredResults = new LinkedHashMap<>();
            Cursor cursor = null;
            try {
                open();
                cursor = getSearchResultCursor(text, searchPhoneNumber);
                while (cursor.moveToNext()) {
                    DialerEntry entry = extractEntryFromCursor(cursor, loadProfileData);
                    // Runs while this connection is still open, adding one callCount query per
                    // row.
                    entry.numberOfCalls = getCallCount(entry.number);
                    // The cursor is sorted by display name, so the first row for a number wins and
                    // the LinkedHashMap keeps that order; for rows "Anna" and "Bo" with number
                    // "123", only Anna is returned.
                    if (!filteredResults.containsKey(entry.number)) {
                        filteredResults.put(entry.number, entry);
                    }
                }
            } catch (Exception e) {
                Log.e("DialerSqlDatabase", "Exception in search() -> ", e);
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) cursor.close();
                close();
            }

            return new ArrayList<>(filteredResults.values());
        }
    }

    private Cursor getSearchResultCursor(String text, boolean searchPhoneNumber) {
        Cursor cursor;
        // Null or empty text skips filtering and returns every entry sorted by name.
        if (!TextUtils.isEmpty(text)) {
            String searchTextStart = text + "%";
            String searchTextAnyPart = "%" + text + "%";
            // For phone search with text "45" the patterns are "45%", "%045%" and "%45%"; for name
            // search with "ann" the second pattern is "% ann%", matching a word after a space such
            // as "Mary Ann".
            String searchTextWordStart = searchPhoneNumber ? "%0" + text + "%" : "% " + text + "%";

            // Only the first two patterns use this column; number and mobile are always matched
            // anywhere in the value.
            String searchField = searchPhoneNumber ? FIELD_LOOKUP_KEY : FIELD_DISPLAY_NAME;

            StringBuilder whereClause = new StringBuilder()
                    .append(searchField).append(" LIKE ?")
                    .append(" OR ")
                    .append(searchField).append(" LIKE ?")
                    .append(" OR ")
                    .append(FIELD_NUMBER).append(" LIKE ?")
                    .append(" OR ")
                    .append(FIELD_MOBILE).append(" LIKE ?");

            // Order must match the four placeholders: searchField twice, then number, then mobile.
            String[] args = new String[]{
                    searchTextStart,
                    searchTextWordStart,
                    searchTextAnyPart,
                    searchTextAnyPart
            };

            String orderBy = FIELD_DISPLAY_NAME;
            cursor = database.query(TABLE_ENTRY_NAME, null, whereClause.toString(), args, null, null, orderBy);
        } else {
            cursor = database.query(TABLE_ENTRY_NAME, null, null, null, null, null, FIELD_DISPLAY_NAME);
        }
        return cursor;
    }

    private DialerEntry extractEntryFromCursor(Cursor cursor, boolean loadProfileData) {
        DialerEntry entry = new DialerEntry();
        entry.displayName = extractStringFromColumn(cursor, FIELD_DISPLAY_NAME);
        entry.number = extractStringFromColumn(cursor, FIELD_NUMBER);
        entry.mobile = extractStringFromColumn(cursor, FIELD_MOBILE);
        entry.lookupKey = extractStringFromColumn(cursor, FIELD_LOOKUP_KEY);
        // A stored type that is not a DialerEntryType constant throws here; search catches it,
        // which ends its loop early.
        entry.type = Enum.valueOf(DialerEntryType.class, extractStringFromColumn(cursor, FIELD_TYPE));
        entry.typeId = extractStringFromColumn(cursor, FIELD_TYPE_ID);
        // The four profile columns are only read when the caller asks for them.
        if (loadProfileData) {
            extractProfileInfo(cursor, entry);
        }
        return entry;
    }

    private void extractProfileInfo(Cursor cursor, DialerEntry entry) {
        entry.contactImage = toImageUri(extractStringFromColumn(cursor, FIELD_PICTURE_URL));
        entry.corporateImageUrl = toImageUri(extractStringFromColumn(cursor, FIELD_CORPORATE_PICTURE));
        entry.aboutMe = extractStringFromColumn(cursor, FIELD_ABOUT_ME_TEXT);
        entry.freeTextStatus = extractStringFromColumn(cursor, FIELD_FREE_STATUS_TEXT);
    }

    private String extractStringFromColumn(Cursor cursor, String columnName) {
        // The queries pass a null projection, so every table column is present by name.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private static Uri toImageUri(String uri) {
        // A null stored value stays null instead of becoming a Uri.
        return uri == null ? null : Uri.parse(uri);
    }

    private NumberCallCount extractCallCountFromCursor(Cursor cursor) {
        String number = extractStringFromColumn(cursor, FIELD_NUMBER);
        int count = extractIntFromColumn(cursor, FIELD_COUNT);
        return new NumberCallCount(number, count);
    }

    private int extractIntFromColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    @Override
    public void add(List<DialerEntry> entries) {
        synchronized (lock) {
            open();
            database.beginTransaction();

            try {
                for (DialerEntry entry : entries) {
                    if (entry.getPhoneNumber() != null && !entry.getPhoneNumber().isHidden()) {
                        add(entry);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                database.endTransaction();
                close();
            }
        }
    }

    private void add(DialerEntry entry) {
        ContentValues values = DialerContentValuesMapper.toContentValues(entry);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
        // rejected row is skipped without rolling back the batch.
        database.insert(TABLE_ENTRY_NAME, null, values);
    }

    @Override
    public void clear() {
        synchronized (lock) {
            open();
            // The where-clause "1" matches every row and makes delete return the row count; only
            // entries are removed, call counts stay.
            database.delete(TABLE_ENTRY_NAME, "1", null);
            close();
        }
    }

    /**
     * Keys counts by the parsed full number, so differently written forms of one number share a
     * row. Returns true only if a row was updated or inserted; unparseable, empty or hidden
     * numbers and errors give false.
     */
    public boolean registerCall(String number) {
        synchronized (lock) {
            Cursor cursor = null;
            boolean result = false;

            try {
                open();
                PhoneNumber phoneNumber = PhoneNumber.parse(number);
                if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getFullNumber()) && !phoneNumber.isHidden()) {
                    String[] args = new String[]{phoneNumber.getFullNumber()};
                    // With no wildcard in the argument, LIKE compares the whole stored number.
                    cursor = database.query(TABLE_CALL_COUNT, null, FIELD_NUMBER + " LIKE ?", args, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            NumberCallCount callCount = extractCallCountFromCursor(cursor);
                            if (callCount != null) {
                                // A stored count of 3 is written back as 4.
                                callCount.count += 1;
                                ContentValues updateValues = DialerContentValuesMapper.toContentValues(callCount);
                                // The number is the primary key, so this normally updates one row.
                                int rowsAffected = database.update(TABLE_CALL_COUNT, updateValues, FIELD_NUMBER + " LIKE ?", args);
                                result = rowsAffected > 0;
                            }
                        }
                    } else {
                        // First call for a number starts its count at 1.
                        ContentValues insertValues = DialerContentValuesMapper.toContentValues(new NumberCallCount(phoneNumber.getFullNumber(), 1));
                        result = database.insert(TABLE_CALL_COUNT, null, insertValues) != -1;
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) cursor.close();
                close();
            }

            return result;
        }
    }

    /**
     * Opens nothing and takes no lock; it relies on search's open connection. Parses the number
     * the same way as registerCall so counts stored there are found here; returns 0 when no row
     * exists, the number is hidden or unparseable, or an error occurs.
     */
    private int getCallCount(String number) {
        Cursor cursor = null;

        try {
            PhoneNumber phoneNumber = PhoneNumber.parse(number);
            if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getFullNumber()) && !phoneNumber.isHidden()) {
                String[] args = new String[]{phoneNumber.getFullNumber()};
                cursor = database.query(TABLE_CALL_COUNT, null, FIELD_NUMBER + " LIKE ?", args, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        NumberCallCount callCount = extractCallCountFromCursor(cursor);
                        if (callCount != null) {
                            return callCount.count;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return 0;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new install gets the current schema directly, so no upgrade step runs for it.
            db.execSQL(createEntryTableSql());
            db.execSQL(createCallCountTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("DialerSqlHelper", "Upgrading database from v" + oldVersion + " to v" + newVersion);
            // The checks are cumulative: a version 1 database runs all three steps in order, while
            // a version 2 one runs only the last two.
            if (oldVersion < DATABASE_VERSION_2) {
                upgradeAtoB(db);
            }
            if (oldVersion < DATABASE_VERSION_3) {
                upgradeBtoC(db);
            }
            if (oldVersion < DATABASE_VERSION_4) {
                upgradeCtoD(db);
            }
        }

        private void upgradeAtoB(SQLiteDatabase db) {
            // Version 1 had no call-count table.
            db.execSQL(createCallCountTableSql());
        }

        private void upgradeBtoC(SQLiteDatabase db) {
            // Existing entries are deleted before the column is added; call counts are left
            // untouched.
            db.execSQL("DELETE FROM " + TABLE_ENTRY_NAME);
            db.execSQL("ALTER TABLE " + TABLE_ENTRY_NAME + " ADD COLUMN " + FIELD_PICTURE_URL);
        }

        private void upgradeCtoD(SQLiteDatabase db) {
            db.execSQL("DELETE FROM " + TABLE_ENTRY_NAME);
            db.execSQL("ALTER TABLE " + TABLE_ENTRY_NAME + " ADD COLUMN " + FIELD_CORPORATE_PICTURE);
            db.execSQL("ALTER TABLE " + TABLE_ENTRY_NAME + " ADD COLUMN " + FIELD_ABOUT_ME_TEXT);
            db.execSQL("ALTER TABLE " + TABLE_ENTRY_NAME + " ADD COLUMN " + FIELD_FREE_STATUS_TEXT);
        }

        private String createCallCountTableSql() {
            return "CREATE TABLE " + TABLE_CALL_COUNT + "("
                    + FIELD_NUMBER + " TEXT PRIMARY KEY, "
                    + FIELD_COUNT + " INTEGER"
                    + ");";
        }

        private String createEntryTableSql() {
            // This column list must equal the result of applying every upgrade step, so old and
            // new installs share one schema.
            return "CREATE TABLE " + TABLE_ENTRY_NAME + "("
                    + FIELD_PK + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FIELD_DISPLAY_NAME + " TEXT, "
                    + FIELD_LOOKUP_KEY + " TEXT, "
                    + FIELD_NUMBER + " TEXT, "
                    + FIELD_TYPE + " TEXT, "
                    + FIELD_TYPE_ID + " TEXT, "
                    + FIELD_PICTURE_URL + " TEXT, "
                    + FIELD_CORPORATE_PICTURE + " TEXT, "
                    + FIELD_ABOUT_ME_TEXT + " TEXT, "
                    + FIELD_FREE_STATUS_TEXT + " TEXT, "
                    + FIELD_MOBILE + " TEXT"
                    + ");";
        }
    }
}
