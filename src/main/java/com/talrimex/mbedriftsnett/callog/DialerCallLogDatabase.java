/*
 * Stores call log entries in a local SQLite table and reads them back as CallLogEntry objects.
 * Each public method takes a lock shared by every instance, opens the writable database, does its
 * work and closes it again, so no connection stays open between calls. Writes flatten an entry
 * into ContentValues through the overloaded addValueForKey helpers. Reads go through
 * extractCallLogEntry, which rebuilds one entry from each cursor row. getDialerCallLog returns one
 * entry per phone number, the newest by timestamp, in newest-first order.
 */
package com.talrimex.mbedriftsnett.callog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialerCallLogDatabase {

	/**
	 * The helper is built with this version, and onUpgrade does nothing, so raising this number
	 * alone leaves an existing table as it is.
	 */
	private static final int DATABASE_VERSION_CURRENT = 1;
	private static final String DATABASE_FILENAME = "outgoingcallLog.db";
	private static final String ENTRY_TABLE = "Entries";

	private static final String ENTRY_PK = "EntryPK";
	private static final String ENTRY_TIMESTAMP = "Timestamp";
	private static final String ENTRY_PHONENUMBER = "PhoneNumber";
	private static final String ENTRY_TYPE = "Type";

	private static final String ENTRY_LASTNAME = "LastName";
	private static final String ENTRY_FIRSTNAME = "FirstName";
	private static final String ENTRY_STREETADDRESS = "StreetAddress";
	private static final String ENTRY_POSTALCODE = "PostalCode";
	private static final String ENTRY_CITY = "City";
	private static final String ENTRY_LATITUDE = "Latitude";
	private static final String ENTRY_LONGITUDE = "Longitude";
	private static final String ENTRY_SOURCE = "Source";
	private static final String ENTRY_IMAGE_URL = "ImageUrl";
	private static final String ENTRY_CORPORATE_IMAGE_URL = "CorporateImageUrl";
	private static final String ENTRY_FREE_TEXT_STATUS = "FreeTextStatus";
	private static final String ENTRY_ABOUT_ME = "AboutMe";

	/**
	 * determineSource compares the stored source column against this exact value to set
	 * isFromMoveDirectory.
	 */
	private static final String CORPORATE_SOURCE = "MOVE_DIRECTORY";

	/**
	 * Static, so it serialises calls across every instance of this class, while each instance
	 * keeps its own helper and database handle. Each public method holds it from open() to
	 * close().
	 */
	private static final Object databaseLock = new Object();
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;

	public DialerCallLogDatabase(Context context) {
		this.databaseHelper = new DatabaseHelper(context, DATABASE_FILENAME, null, DATABASE_VERSION_CURRENT);
	}

	/**
	 * Called at the start of each locked block. Each call fetches the helper's writable database
	 * into the database field, which the other private methods then use.
	 */
	private void open() {
		database = this.databaseHelper.getWritableDatabase();
	}

	private void close() {
		database.close();
	}

	/**
	 * Inserts one row without setting EntryPK, so SQLite assigns the primary key.
	 */
	public void insertCallLogEntry(CallLogEntry entry) {
		synchronized (databaseLock) {
			open();
			ContentValues values = valuesForCallLogEntry(entry);
			database.insert(ENTRY_TABLE, null, values);
			close();
		}
	}

	/**
	 * The phone number is stored as getActualNumber() and the type as its enum name, which
	 * extractEntryTypeFromColumn matches back to a constant on read.
	 */
	private ContentValues valuesForCallLogEntry(CallLogEntry entry) {
		ContentValues values = new ContentValues();
		addValueForKey(values, ENTRY_TIMESTAMP, entry.timeStamp);
		addValueForKey(values, ENTRY_PHONENUMBER, entry.phoneNumber.getActualNumber());
		addValueForKey(values, ENTRY_TYPE, entry.type.name());
		addValueForKey(values, ENTRY_LASTNAME, entry.lastName);
		addValueForKey(values, ENTRY_FIRSTNAME, entry.firstName);
		addValueForKey(values, ENTRY_STREETADDRESS, entry.streetAddress);
		addValueForKey(values, ENTRY_POSTALCODE, entry.postalCode);
		addValueForKey(values, ENTRY_CITY, entry.city);
		addValueForKey(values, ENTRY_LATITUDE, entry.latitude);
		addValueForKey(values, ENTRY_LONGITUDE, entry.longitude);
		addValueForKey(values, ENTRY_SOURCE, entry.source);
		addValueForKey(values, ENTRY_IMAGE_URL, entry.imageUrl != null ? entry.imageUrl.toString() : null);
		addValueForKey(values, ENTRY_CORPORATE_IMAGE_URL, entry.corporateImageUri != null ? entry.corporateImageUri.toString() : null);
		addValueForKey(values, ENTRY_FREE_TEXT_STATUS, entry.freeTextStatus);
		addValueForKey(values, ENTRY_ABOUT_ME, entry.aboutMeText);
		return values;
	}

	/**
	 * A null date is stored as 0, which extractCallLogEntry reads back as new Date(0) rather than
	 * null.
	 */
	private static void addValueForKey(ContentValues values, String key, Date value) {
		values.put(key, value != null ? value.getTime() : 0L);
	}

	/**
	 * Null or empty strings are left out, so their column stays NULL and reads back as null. An
	 * empty first name therefore comes back as null.
	 */
	private static void addValueForKey(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}

	/**
	 * Unlike the string overload, a null Double is still put, storing NULL, which
	 * extractDoubleFromColumn turns back into null.
	 */
	private static void addValueForKey(ContentValues values, String key, Double value) {
		values.put(key, value);
	}

	/**
	 * Rows are read newest first, and only the first row per number is kept. For rows A@300,
	 * B@200, A@100 the result is [A@300, B@200], and the older A row is skipped.
	 */
	public List<CallLogEntry> getDialerCallLog() {
		// Keyed by phone number; the first (newest) row read for a number is kept, in read order
		Map<String, CallLogEntry> entryMap = new LinkedHashMap<String, CallLogEntry>();
		synchronized (databaseLock) {
			open();
			List<CallLogEntry> entries = new ArrayList<CallLogEntry>();
			Cursor c = database.query(ENTRY_TABLE, null, null, null, null, null, ENTRY_TIMESTAMP + " DESC");
			while (c.moveToNext()) {
				CallLogEntry entry = extractCallLogEntry(c);
				if (entry != null && !entryMap.containsKey(entry.phoneNumber.getActualNumber())) {
					entryMap.put(entry.phoneNumber.getActualNumber(), entry);
				}
			}
			// Cursor and database are closed before the list is built, since the collected entries
			// are plain objects and need neither.
			closeCursor(c);
			close();
			// Extract map to list
			entries.addAll(entryMap.values());
			return entries;
		}
	}

	private void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Opens and closes the database around a single primary-key lookup. It returns null when no
	 * row has this id.
	 */
	public CallLogEntry get(String id) {
		synchronized (databaseLock) {
			open();
			CallLogEntry entry = getEntryById(id);
			close();
			return entry;
		}
	}

	private CallLogEntry getEntryById(String entryId) {
		Cursor c = database.query(ENTRY_TABLE, null, ENTRY_PK + " = ?", new String[] {
			entryId
		}, null, null, null, null);
		CallLogEntry entry = null;
		// EntryPK is the primary key, so at most one row matches, and the loop keeps the last row
		// read.
		while (c.moveToNext()) {
			entry = extractCallLogEntry(c);
		}
		closeCursor(c);
		return entry;
	}

	/**
	 * Reverses valuesForCallLogEntry, reading every column by name. isFromMoveDirectory is not a
	 * column; it is derived from the source value.
	 */
	private CallLogEntry extractCallLogEntry(Cursor c) {
		CallLogEntry entry = new CallLogEntry();
		entry.id = extractStringFromColumn(c, ENTRY_PK);
		entry.timeStamp = new Date(extractLongFromColumn(c, ENTRY_TIMESTAMP));
		entry.phoneNumber = PhoneNumber.parse(extractStringFromColumn(c, ENTRY_PHONENUMBER));
		entry.type = extractEntryTypeFromColumn(c, ENTRY_TYPE);
		entry.lastName = extractStringFromColumn(c, ENTRY_LASTNAME);
		entry.firstName = extractStringFromColumn(c, ENTRY_FIRSTNAME);
		entry.streetAddress = extractStringFromColumn(c, ENTRY_STREETADDRESS);
		entry.postalCode = extractStringFromColumn(c, ENTRY_POSTALCODE);
		entry.city = extractStringFromColumn(c, ENTRY_CITY);
		entry.latitude = extractDoubleFromColumn(c, ENTRY_LATITUDE);
		entry.longitude = extractDoubleFromColumn(c, ENTRY_LONGITUDE);
		entry.source = extractStringFromColumn(c, ENTRY_SOURCE);
		entry.isFromMoveDirectory = determineSource(entry.source);
		entry.imageUrl = toImageUri(extractStringFromColumn(c, ENTRY_IMAGE_URL));
		entry.corporateImageUri = toImageUri(extractStringFromColumn(c, ENTRY_CORPORATE_IMAGE_URL));
		entry.freeTextStatus = extractStringFromColumn(c, ENTRY_FREE_TEXT_STATUS);
		entry.aboutMeText = extractStringFromColumn(c, ENTRY_ABOUT_ME);
		return entry;
	}

	/**
	 * Gives true only when source equals CORPORATE_SOURCE exactly; null or any other value gives
	 * false.
	 */
	private boolean determineSource(String source) {
		if (source != null) {
			return source.equals(CORPORATE_SOURCE);
		}
		return false;
	}

	/**
	 * Keeps a NULL column as a null Uri instead of parsing it.
	 */
	private static Uri toImageUri(String imageUriAsString) {
		if (imageUriAsString == null) {
			return null;
		}
		return Uri.parse(imageUriAsString);
	}

	private String extractStringFromColumn(Cursor c, String columnName) {
		return c.getString(c.getColumnIndex(columnName));
	}

	/**
	 * Checks isNull first, so a coordinate stored as NULL comes back as null rather than a number.
	 */
	private Double extractDoubleFromColumn(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndex(columnName);
		if (c.isNull(columnIndex)) {
			return null;
		}
		return c.getDouble(columnIndex);
	}

	private Long extractLongFromColumn(Cursor c, String columnName) {
		return c.getLong(c.getColumnIndex(columnName));
	}

	/**
	 * Any stored value other than the INCOMING or OUTGOING enum names is read as MISSED.
	 */
	private CallLogEntryType extractEntryTypeFromColumn(Cursor c, String columnName) {
		String typeName = c.getString(c.getColumnIndex(columnName));
		if (typeName.equals(CallLogEntryType.INCOMING.name())) {
			return CallLogEntryType.INCOMING;
		}

		if (typeName.equals(CallLogEntryType.OUTGOING.name())) {
			return CallLogEntryType.OUTGOING;
		}

		return CallLogEntryType.MISSED;
	}

	/**
	 * Creates the table on the first open of the file. onUpgrade is empty, so a version change
	 * leaves the schema unchanged.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(sqlForCreateEntryTable());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Reads look columns up by name, so the order here does not affect them. EntryPK as
		 * INTEGER PRIMARY KEY is filled in by SQLite on insert.
		 */
		private String sqlForCreateEntryTable() {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(ENTRY_TABLE).append("(");
			sb.append(ENTRY_PK).append(" INTEGER PRIMARY KEY, ");
			sb.append(ENTRY_TIMESTAMP).append(" LONG, ");
			sb.append(ENTRY_PHONENUMBER).append(" TEXT, ");
			sb.append(ENTRY_TYPE).append(" TEXT, ");
			sb.append(ENTRY_LASTNAME).append(" TEXT, ");
			sb.append(ENTRY_FIRSTNAME).append(" TEXT, ");
			sb.append(ENTRY_STREETADDRESS).append(" TEXT, ");
			sb.append(ENTRY_POSTALCODE).append(" TEXT, ");
			sb.append(ENTRY_CITY).append(" TEXT, ");
			sb.append(ENTRY_LATITUDE).append(" TEXT, ");
			sb.append(ENTRY_LONGITUDE).append(" TEXT, ");
			sb.append(ENTRY_SOURCE).append(" TEXT, ");
			sb.append(ENTRY_IMAGE_URL).append(" TEXT, ");
			sb.append(ENTRY_CORPORATE_IMAGE_URL).append(" TEXT, ");
			sb.append(ENTRY_FREE_TEXT_STATUS).append(" TEXT, ");
			sb.append(ENTRY_ABOUT_ME).append(" TEXT ");
			sb.append(");");
			return sb.toString();
		}
	}
}
