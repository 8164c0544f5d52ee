/*
 * Stores call log entries in a local SQLite table, one row per entry, and rebuilds them on read.
 * Each public operation takes the shared lock, opens the database through the helper, runs its
 * query and closes the database before returning, so no connection is kept between calls. Before
 * an insert, entries of the same type are removed oldest-first until the type is under its cap,
 * which keeps the row count for each type bounded. Writes flatten an entry into column values:
 * dates become epoch milliseconds, enums are stored by name and custom fields become JSON. Reads
 * reverse that mapping column by column.
 */
package com.talrimex.mbedriftsnett.callog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.domain.CustomField;
import com.talrimex.mbedriftsnett.domain.LaterContact;
import com.talrimex.mbedriftsnett.domain.LaterContactMode;
import com.talrimex.mbedriftsnett.domain.LaterContactResult;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * SQLite implementation of the call log storage.
 */
public class CallLogDatabase implements CallLogStorage {
    /**
     * Name of the database file the helper opens, or creates on first use.
     */
    private static final String DATABASE_FILENAME = "callLog.db";

    // Database version changes
    private static final int DATABASE_VERSION_B = 2; // Introducing Entry source
    private static final int DATABASE_VERSION_C = 3;
    private static final int DATABASE_VERSION_D = 4;
    private static final int DATABASE_VERSION_E = 5;
    private static final int DATABASE_VERSION_F = 6;

    /**
     * Version handed to the helper; raising it makes existing files go through onUpgrade, which
     * must then gain a matching step in its chain.
     */
    private static final int DATABASE_VERSION_CURRENT = DATABASE_VERSION_F;

    /**
     * Caps for each entry type, used by rollover: a new MISSED or INCOMING entry leaves at most
     * 100 rows of its type, and OUTGOING at most 1000.
     */
    private static final int MAX_COUNT_FOR_TYPE_MISSED = 100;

    private static final int MAX_COUNT_FOR_TYPE_INCOMING = 100;

    private static final int MAX_COUNT_FOR_TYPE_OUTGOING = 1000;

    /**
     * The same constants build the table, fill ContentValues and read cursors, so a rename here
     * changes all three together; existing files still need a version step to pick it up.
     */
    private static final String ENTRY_PK = "EntryPK";
    private static final String ENTRY_TIMESTAMP = "Timestamp";
    private static final String ENTRY_PHONENUMBER = "PhoneNumber";
    private static final String ENTRY_LASTNAME = "LastName";
    private static final String ENTRY_FIRSTNAME = "FirstName";
    private static final String ENTRY_STREETADDRESS = "StreetAddress";
    private static final String ENTRY_POSTALCODE = "PostalCode";
    private static final String ENTRY_CITY = "City";
    private static final String ENTRY_EMAIL = "Email";
    private static final String ENTRY_DEPARTMENT = "Department";
    private static final String ENTRY_LATITUDE = "Latitude";
    private static final String ENTRY_LONGITUDE = "Longitude";
    private static final String ENTRY_TYPE = "Type";
    private static final String ENTRY_IMAGE_URL = "ImageUrl";
    private static final String ENTRY_CORPORATE_IMAGE_URL = "CorporateImageUrl";
    private static final String ENTRY_SOURCE = "Source";
    private static final String ENTRY_TABLE = "Entries";
    private static final String ENTRY_FREE_TEXT_STATUS = "FreeTextStatus";
    private static final String ENTRY_ABOUT_ME = "AboutMe";
    private static final String ENTRY_CUSTOM_FIELDS = "CustomFields";
    private static final String LATER_CONTACT_RESULT = "LaterContactResult";
    private static final String LATER_CONTACT_MODE = "LaterContactMode";
    private static final String LATER_CONTACT_AGENT_NAME = "LaterContactAgentName";
    private static final String LATER_CONTACT_AGENT_NUMBER = "LaterContactAgentNumber";
    private static final String LATER_CONTACT_AGENT_COMPANY = "LaterContactAgentCompany";
    private static final String LATER_CONTACT_TIME = "LaterContactTime";

    /**
     * Source value that marks an entry as coming from the corporate directory; determineSource
     * compares it exactly.
     */
    private static final String CORPORATE_SOURCE = "MOVE_DIRECTORY";

    /**
     * Static, so every instance in the process shares one lock; each locked block opens the
     * database field, uses it and closes it before releasing the lock.
     */
    private static final Object databaseLock = new Object(); // Ensure serial access to database
    private DatabaseHelper databaseHelper;
    /**
     * Reassigned by every open and closed by closeDB, so it is only usable between those two calls
     * inside a locked block.
     */
    private SQLiteDatabase database;
    private Log logger = new Log();

    public CallLogDatabase(Context context) {
        // Creating the helper does not touch the file; opening, creating or upgrading it happens
        // on the first getWritableDatabase call.
        databaseHelper = new DatabaseHelper(context, DATABASE_FILENAME, null, DATABASE_VERSION_CURRENT);
    }

    private void open() throws SQLiteException {
        // Opens the file and creates or upgrades it if needed; throws SQLiteException when it
        // cannot be opened for writing.
        database = databaseHelper.getWritableDatabase();
    }

    private void closeDB() {
        database.close();
    }

    private void closeCursor(Cursor cursor) {
        cursor.close();
    }

    @Override
    public boolean put(CallLogEntry entry) {
        // Trimming runs first and outside this lock, because getCount and removeOldest each take
        // the lock and open and close the database themselves.
        rollover(entry.type);

        synchronized (databaseLock) {
            open();
            boolean success = insertCallLogEntry(entry);
            closeDB();
            return success;
        }

    }

    private boolean insertCallLogEntry(CallLogEntry entry) {
        ContentValues values = valuesForCallLogEntry(entry);
        // insert returns the new row id, or -1 on failure; that row id is the EntryPK value, so
        // any positive result counts as stored.
        return database.insert(ENTRY_TABLE, null, values) > 0;
    }

    @Override
    public CallLogEntry get(String id) {
        synchronized (databaseLock) {
            open();
            CallLogEntry callLogEntry = getEntryById(id);
            closeDB();
            return callLogEntry;
        }
    }

    /**
     * Looks up by primary key, so at most one row matches; when none does, the loop never runs and
     * null is returned.
     */
    private CallLogEntry getEntryById(String selection) {
        Cursor cursor = database.query(ENTRY_TABLE, null,
                ENTRY_PK + " = ?", new String[] { selection },
                null, null, null, null);
        CallLogEntry entry = null;
        while (cursor.moveToNext()) {
            entry = extractCallLogEntry(cursor);
        }

        closeCursor(cursor);

        return entry;
    }

    private void rollover(CallLogEntryType entryType) {
        // Removes one row per pass until the type is below its cap, so the insert that follows
        // lands exactly at the cap. Example: 100 MISSED rows gives 100 >= 100, one is removed, 99
        // < 100 ends the loop, and the new entry brings the count back to 100.
        while (getCount(entryType) >= getMaxCount(entryType)) {
            removeOldest(entryType);
        }
    }

    private void removeOldest(CallLogEntryType entryType) {
        synchronized (databaseLock) {
            open();
            // The type is matched as an escaped string literal, the same enum name that
            // valuesForCallLogEntry writes.
            String query = ENTRY_TYPE + " = " + DatabaseUtils.sqlEscapeString("" + entryType.name());
            Cursor c = database.query(ENTRY_TABLE, new String[] { ENTRY_PK }, query, null,
                    null, null,
                    ENTRY_TIMESTAMP + " DESC", null);
            // Rows come newest first, so the last row is the oldest; with timestamps 300, 200 and
            // 100 the cursor ends on the 100 row and that row's key is deleted.
            c.moveToLast();
            int index = c.getColumnIndex(ENTRY_PK);
            int firstPK = c.getInt(index);
            closeCursor(c);

            // The cursor is already closed, but the database stays open until removeEntry has run.
            removeEntry(firstPK);
            closeDB();
        }
    }

    private boolean removeEntry(int id) {
        String query = ENTRY_PK + " = " + DatabaseUtils.sqlEscapeString("" + id);
        // Counts as success only when exactly one row was deleted.
        return database.delete(ENTRY_TABLE, query, null) == 1;
    }

    @Override
    public List<CallLogEntry> getLog() {
        // A null limit leaves the query without a LIMIT clause, so every row is returned.
        return getLog((String) null);
    }

    @Override
    public List<CallLogEntry> getLog(int numEntries) {
        // The count becomes the LIMIT text of the query; for example 20 returns at most the 20
        // newest rows.
        return getLog(String.valueOf(numEntries));
    }

    private List<CallLogEntry> getLog(String limit) {
        synchronized (databaseLock) {
            open();
            List<CallLogEntry> log = new ArrayList<CallLogEntry>();
            // Newest first, ordered by the stored epoch milliseconds.
            Cursor cursor = database.query(ENTRY_TABLE, null,
                    null, null,
                    null, null, ENTRY_TIMESTAMP + " DESC", limit);

            while (cursor.moveToNext()) {
                CallLogEntry entry = extractCallLogEntry(cursor);
                if (entry != null)
                    log.add(entry);
            }
            closeCursor(cursor);
            closeDB();
            return log;
        }
    }

    private int getCount(CallLogEntryType callLogEntryType) {
        synchronized (databaseLock) {
            open();
            String query = ENTRY_TYPE + " = " + DatabaseUtils.sqlEscapeString("" + callLogEntryType.name());
            // The count comes from the size of a key-only cursor over rows of that type.
            Cursor c = database.query(ENTRY_TABLE, new String[] { ENTRY_PK }, query, null,
                    null, null,
                    null, null);
            int count = c.getCount();
            closeCursor(c);
            closeDB();
            return count;
        }
    }

    private int getMaxCount(CallLogEntryType callLogEntryType) {
        switch (callLogEntryType) {
            case INCOMING:
                return MAX_COUNT_FOR_TYPE_INCOMING;
            case MISSED:
                return MAX_COUNT_FOR_TYPE_MISSED;
            case OUTGOING:
                return MAX_COUNT_FOR_TYPE_OUTGOING;
        }
        // A type outside the three cases gets a cap of 0.
        return 0;
    }

    @Override
    public boolean clear() {
        synchronized (databaseLock) {
            open();
            // Rows are counted first so the result can be compared with the number the delete
            // reports.
            Cursor c = database.query(ENTRY_TABLE, new String[] { ENTRY_PK }, null, null, null, null, null, null);
            int entriesBefore = c.getCount();

            // A where clause of "1" matches every row, and delete returns how many rows it
            // removed.
            int deletedRows = database.delete(ENTRY_TABLE, "1", null);

            closeCursor(c);
            closeDB();
            // True when every row counted beforehand was removed, including an empty table, where
            // both counts are 0.
            return entriesBefore == deletedRows;
        }
    }

    private ContentValues valuesForCallLogEntry(CallLogEntry entry) {
        ContentValues values = new ContentValues();

        // Timestamps are stored as epoch milliseconds; a null date is written as 0.
        addValueForKey(values, ENTRY_TIMESTAMP, entry.timeStamp);
        addValueForKey(values, ENTRY_PHONENUMBER, entry.phoneNumber.getActualNumber());
        addValueForKey(values, ENTRY_TYPE, entry.type.name());
        addValueForKey(values, ENTRY_LASTNAME, entry.lastName);
        addValueForKey(values, ENTRY_FIRSTNAME, entry.firstName);
        addValueForKey(values, ENTRY_STREETADDRESS, entry.streetAddress);
        addValueForKey(values, ENTRY_POSTALCODE, entry.postalCode);
        addValueForKey(values, ENTRY_CITY, entry.city);
        addValueForKey(values, ENTRY_EMAIL, entry.email);
        addValueForKey(values, ENTRY_DEPARTMENT, entry.department);
        addValueForKey(values, ENTRY_LATITUDE, entry.latitude);
        addValueForKey(values, ENTRY_LONGITUDE, entry.longitude);
        addValueForKey(values, ENTRY_SOURCE, entry.source);
        addValueForKey(values, ENTRY_IMAGE_URL, (entry.imageUrl != null) ? entry.imageUrl.toString() : null);
        addValueForKey(values, ENTRY_CORPORATE_IMAGE_URL, (entry.corporateImageUri != null) ? entry.corporateImageUri.toString() : null);
        addValueForKey(values, ENTRY_FREE_TEXT_STATUS, entry.freeTextStatus);
        addValueForKey(values, ENTRY_ABOUT_ME, entry.aboutMeText);
        // Custom fields are stored as JSON array text and read back through createListFromArray.
        addValueForKey(values, ENTRY_CUSTOM_FIELDS, new Gson().toJson(entry.customFields));

        // Later-contact columns are only written when the entry has a later contact; otherwise
        // they stay NULL and extractLaterContact returns null on read.
        if (entry.laterContact != null) {
            LaterContact laterContact = entry.laterContact;

            // Enums are written by name so that valueOf can restore them; a null result leaves the
            // column unset, and such a later contact reads back as null.
            addValueForKey(values, LATER_CONTACT_RESULT, laterContact.result == null ? null : laterContact.result.name());
            addValueForKey(values, LATER_CONTACT_MODE, laterContact.mode == null ? null : laterContact.mode.name());
            addValueForKey(values, LATER_CONTACT_AGENT_NAME, laterContact.agentName);
            addValueForKey(values, LATER_CONTACT_AGENT_NUMBER, laterContact.agentNumber);
            addValueForKey(values, LATER_CONTACT_AGENT_COMPANY, laterContact.agentCompany);
            addValueForKey(values, LATER_CONTACT_TIME, laterContact.contactDate);
        }

        return values;
    }

    private static void addValueForKey(ContentValues values, String key, Date date) {
        // 0 stands for no date; extractLaterContact treats a value of 0 or less as having no
        // contact date.
        long time = 0;
        if (date != null) {
            time = date.getTime();
        }
        values.put(key, time);
    }

    private static void addValueForKey(ContentValues values, String key, PhoneNumber phoneNumber) {
        // Stores the full number form; a null number leaves the column unset.
        if (phoneNumber != null) {
            values.put(key, phoneNumber.getFullNumber());
        }
    }

    private static void addValueForKey(ContentValues values, String key, Double value) {
        // Null is written as an explicit NULL, which extractDoubleFromColumn turns back into null.
        values.put(key, value);
    }

    private static void addValueForKey(ContentValues contentValues, String key, String value) {
        // Null and empty strings are skipped, so those columns stay NULL and read back as null,
        // not as an empty string.
        if (!TextUtils.isEmpty(value)) {
            contentValues.put(key, value);
        }
    }

    /**
     * Every column is looked up by name, so the cursor must come from a query over all columns, as
     * both callers use a null projection.
     */
    private CallLogEntry extractCallLogEntry(Cursor cursor) {
        CallLogEntry entry = new CallLogEntry();

        entry.id = extractStringFromColumn(cursor, ENTRY_PK);
        // A stored 0 becomes the epoch date, not null.
        entry.timeStamp = new Date(extractLongFromColumn(cursor, ENTRY_TIMESTAMP));
        entry.phoneNumber = PhoneNumber.parse(extractStringFromColumn(cursor, ENTRY_PHONENUMBER));
        entry.type = extractEntryTypeFromColumn(cursor, ENTRY_TYPE);
        entry.lastName = extractStringFromColumn(cursor, ENTRY_LASTNAME);
        entry.firstName = extractStringFromColumn(cursor, ENTRY_FIRSTNAME);
        entry.streetAddress = extractStringFromColumn(cursor, ENTRY_STREETADDRESS);
        entry.postalCode = extractStringFromColumn(cursor, ENTRY_POSTALCODE);
        entry.city = extractStringFromColumn(cursor, ENTRY_CITY);
        entry.email = extractStringFromColumn(cursor, ENTRY_EMAIL);
        entry.department = extractStringFromColumn(cursor, ENTRY_DEPARTMENT);
        entry.latitude = extractDoubleFromColumn(cursor, ENTRY_LATITUDE);
        entry.longitude = extractDoubleFromColumn(cursor, ENTRY_LONGITUDE);
        entry.source = extractStringFromColumn(cursor, ENTRY_SOURCE);
        // Derived from the source column rather than stored in a column of its own.
        entry.isFromMoveDirectory = determineSource(entry.source);
        entry.imageUrl = extractImageUri(cursor, ENTRY_IMAGE_URL);
        entry.corporateImageUri = extractImageUri(cursor, ENTRY_CORPORATE_IMAGE_URL);
        entry.freeTextStatus = extractStringFromColumn(cursor, ENTRY_FREE_TEXT_STATUS);
        entry.aboutMeText = extractStringFromColumn(cursor, ENTRY_ABOUT_ME);
        // Gson parses the JSON array, and Arrays.asList wraps it as a fixed-size list backed by
        // that array.
        entry.customFields = Arrays.asList(createListFromArray(extractStringFromColumn(cursor, ENTRY_CUSTOM_FIELDS)));
        entry.laterContact = extractLaterContact(cursor);

        return entry;
    }

    private CustomField[] createListFromArray(String data) {
        Gson gson = new Gson();
        CustomField[] array = gson.fromJson(data, CustomField[].class);
        return array;
    }

    private boolean determineSource(String source) {
        return source != null && source.equals(CORPORATE_SOURCE);
    }

    private Uri extractImageUri(Cursor cursor, String key) {
        String imageUrl = extractStringFromColumn(cursor, key);
        if (imageUrl == null) {
            return null;
        } else {
            return Uri.parse(imageUrl);
        }
    }

    private LaterContact extractLaterContact(Cursor cursor) {
        LaterContactResult result = extractLaterContactResult(cursor);
        // The result column alone decides whether a later contact exists: an empty or missing
        // result gives null even when the other later-contact columns hold values.
        if (result == null) {
            return null;
        }

        LaterContact laterContact = new LaterContact();

        laterContact.result = result;
        laterContact.mode = extractLaterContactMode(cursor);
        laterContact.agentName = extractStringFromColumn(cursor, LATER_CONTACT_AGENT_NAME);
        laterContact.agentNumber = PhoneNumber.parse(extractStringFromColumn(cursor,LATER_CONTACT_AGENT_NUMBER));
        laterContact.agentCompany = extractStringFromColumn(cursor, LATER_CONTACT_AGENT_COMPANY);

        long contactDate = extractLongFromColumn(cursor, LATER_CONTACT_TIME);

        // Only positive times become dates, so the 0 written for a null date reads back as null.
        if (contactDate > 0) {
            laterContact.contactDate = new Date(contactDate);
        }

        return laterContact;
    }

    private LaterContactResult extractLaterContactResult(Cursor cursor) {
        String laterContactResult = extractStringFromColumn(cursor, LATER_CONTACT_RESULT);

        LaterContactResult result = null;
        if (!TextUtils.isEmpty(laterContactResult)) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of one of
            // the enum's constants.
            result = LaterContactResult.valueOf(laterContactResult);
        }
        return result;
    }

    private LaterContactMode extractLaterContactMode(Cursor cursor) {
        String laterContactMode = extractStringFromColumn(cursor, LATER_CONTACT_MODE);

        LaterContactMode mode = null;
        if (!TextUtils.isEmpty(laterContactMode)) {
            mode = LaterContactMode.valueOf(laterContactMode);
        }
        return mode;
    }

    private String extractStringFromColumn(Cursor cursor, String columnKey) {
        return cursor.getString(cursor.getColumnIndex(columnKey));
    }

    private Double extractDoubleFromColumn(Cursor cursor, String columnKey) {
        int columnIndex = cursor.getColumnIndex(columnKey);
        // Checked first so that a NULL column gives null rather than a numeric default.
        if (cursor.isNull(columnIndex)) {
            return null;
        }
        return cursor.getDouble(columnIndex);
    }

    private Long extractLongFromColumn(Cursor cursor, String columnKey) {
        // A NULL column reads as 0 here.
        return cursor.getLong(cursor.getColumnIndex(columnKey));
    }

    private CallLogEntryType extractEntryTypeFromColumn(Cursor cursor, String columnKey) {
        CallLogEntryType entryType;
        String t = cursor.getString(cursor.getColumnIndex(columnKey));
        // Any stored text other than INCOMING or OUTGOING maps to MISSED.
        if (t.equals(CallLogEntryType.INCOMING.name()))
            entryType = CallLogEntryType.INCOMING;
        else if (t.equals(CallLogEntryType.OUTGOING.name()))
            entryType = CallLogEntryType.OUTGOING;
        else
            entryType = CallLogEntryType.MISSED;
        return entryType;
    }

    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * lower than the version passed to the constructor.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // New files get the current schema directly and skip every upgrade step.
            db.execSQL(sqlForCreateEntryTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The checks are independent and in version order, so a file several versions behind
            // runs each later step in turn; from version 3, steps D, E and F all run.
            logger.i("Upgrading database from v" + oldVersion + " to v" + newVersion);

            // One IF statement for each change

            if (oldVersion < DATABASE_VERSION_B) {
                // Steps C to F each drop and recreate the table, so any upgrade ends with an empty
                // table in the current schema.
                upgradeToVersionB(db);
            }

            if (oldVersion < DATABASE_VERSION_C) {
                upgradeToVersionC(db);
            }

            if (oldVersion < DATABASE_VERSION_D) {
                upgradeToVersionD(db);
            }

            if (oldVersion < DATABASE_VERSION_E) {
                upgradeToVersionE(db);
            }

            if (oldVersion < DATABASE_VERSION_F) {
                upgradeToVersionF(db);
            }
        }

        // Version B added a 'Source' field to CallLogEntry.
        // This info is used to find out if the call is from Directory or not.
        // Changes:
        // delete all stored CallLogEntry objects
        // add new field Source (String)
        private void upgradeToVersionB(SQLiteDatabase db) {
            // Existing rows are cleared first, then the column is added without a declared type.
            db.execSQL("DELETE FROM " + ENTRY_TABLE);
            db.execSQL("ALTER TABLE " + ENTRY_TABLE + " ADD COLUMN " + ENTRY_SOURCE);
        }

        // PERFORM COMPLETE UPDATE OF TABLE, thus losing all previous data!
        private void upgradeToVersionC(SQLiteDatabase db) {
            // Drops the data and rebuilds the table from the current column list, so it matches
            // sqlForCreateEntryTable whatever the old layout was.
            db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE);
            db.execSQL(sqlForCreateEntryTable());
        }

        // PERFORM COMPLETE UPDATE OF TABLE, thus losing all previous data!
        private void upgradeToVersionD(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE);
            db.execSQL(sqlForCreateEntryTable());
        }

        // PERFORM COMPLETE UPDATE OF TABLE, thus losing all previous data!
        private void upgradeToVersionE(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE);
            db.execSQL(sqlForCreateEntryTable());
        }

        // PERFORM COMPLETE UPDATE OF TABLE, thus losing all previous data!
        private void upgradeToVersionF(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE);
            db.execSQL(sqlForCreateEntryTable());
        }

        private String sqlForCreateEntryTable() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(ENTRY_TABLE).append("(");
            // INTEGER PRIMARY KEY makes EntryPK the SQLite row id, so it is assigned on insert and
            // equals the value insert returns.
            sb.append(ENTRY_PK).append(" INTEGER PRIMARY KEY, ");
            sb.append(ENTRY_TIMESTAMP).append(" LONG, ");
            sb.append(ENTRY_PHONENUMBER).append(" TEXT, ");
            sb.append(ENTRY_TYPE).append(" TEXT, ");
            sb.append(ENTRY_LASTNAME).append(" TEXT, ");
            sb.append(ENTRY_FIRSTNAME).append(" TEXT, ");
            sb.append(ENTRY_STREETADDRESS).append(" TEXT, ");
            sb.append(ENTRY_POSTALCODE).append(" TEXT, ");
            sb.append(ENTRY_CITY).append(" TEXT, ");
            sb.append(ENTRY_EMAIL).append(" TEXT, ");
            sb.append(ENTRY_DEPARTMENT).append(" TEXT, ");
            sb.append(ENTRY_LATITUDE).append(" TEXT, ");
            sb.append(ENTRY_LONGITUDE).append(" TEXT, ");
            sb.append(ENTRY_SOURCE).append(" TEXT, ");
            sb.append(ENTRY_IMAGE_URL).append(" TEXT, ");
            sb.append(ENTRY_CORPORATE_IMAGE_URL).append(" TEXT, ");
            sb.append(ENTRY_FREE_TEXT_STATUS).append(" TEXT, ");
            sb.append(ENTRY_ABOUT_ME).append(" TEXT, ");
            sb.append(ENTRY_CUSTOM_FIELDS).append(" TEXT, ");
            sb.append(LATER_CONTACT_RESULT).append(" TEXT, ");
            sb.append(LATER_CONTACT_MODE).append(" TEXT, ");
            sb.append(LATER_CONTACT_AGENT_NAME).append(" TEXT, ");
            sb.append(LATER_CONTACT_AGENT_NUMBER).append(" TEXT, ");
            sb.append(LATER_CONTACT_AGENT_COMPANY).append(" TEXT, ");
            // A column added here also needs its constant, its write and read code, and a new
            // version step so that existing files get it.
            sb.append(LATER_CONTACT_TIME).append(" LONG");
            sb.append(");");
            return sb.toString();
        }
    }
}
