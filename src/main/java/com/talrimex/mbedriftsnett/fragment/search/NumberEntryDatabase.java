/*
 * Caches corporate directory entries in a local SQLite table so they can be shown again without a
 * network search. Each public method takes a static lock, opens the writable database, does its
 * work and closes it again, so calls from different instances take turns on the one file. Entries
 * are written with their list position in column i and read back sorted by it, which keeps the
 * order the caller gave. Writing turns phone numbers, the image URI and the custom fields into
 * text, with the custom fields as Gson JSON, and reading parses them back. The inner helper
 * creates the table at version 3 or migrates an older file, emptying the cache at each migration
 * step.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrimex.mbedriftsnett.domain.CustomField;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gives a local simple database for number entries
 */
public class NumberEntryDatabase {

	/**
	 * Single table for the cached entries; its name is used by the queries, the delete and every
	 * CREATE and ALTER statement below.
	 */
	private static final String CORP_CACHE_TABLE = "CorpCache";

	private static final String DATABASE_FILENAME = "numberEntries.db";

	// Constants for database versions
	private static final int DATABASE_VERSION_1 = 1;
	private static final int DATABASE_VERSION_2 = 2;
	private static final int DATABASE_VERSION_3 = 3;
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on older files, which
	 * must then add any new columns so upgraded and fresh files end up with the same schema.
	 */
	private static final int CURRENT_DATABASE_VERSION = DATABASE_VERSION_3;

	/**
	 * Column names; each must match both sqlForCreateTable and the upgrade ALTER statements. pk is
	 * the INTEGER PRIMARY KEY and is never set by valuesForNumberEntry, so SQLite assigns it on
	 * insert.
	 */
	private static final String ENTRY_PK = "pk";
	private static final String ENTRY_ID = "id";
	/**
	 * Holds the entry's position in the list given to putCorporateEntries. getCorporateEntries
	 * sorts by the literal "i ASC", so renaming this column means changing that string too.
	 */
	private static final String ENTRY_INDEX = "i";
	private static final String ENTRY_NUMBER = "number";
	private static final String ENTRY_MOBILE_NUMBER = "mobileNumber";
	private static final String ENTRY_LASTNAME = "lastName";
	private static final String ENTRY_FIRSTNAME = "firstName";
	private static final String ENTRY_STREETADDRESS = "streetAddress";
	private static final String ENTRY_POSTALCODE = "postalCode";
	private static final String ENTRY_CITY = "city";
	private static final String ENTRY_DEPARTMENT = "department";
	private static final String ENTRY_ORGNUMBER = "orgNo";
	/**
	 * Northing and easting go in through the Double overload and come out through
	 * extractDoubleFromColumn, so a missing coordinate stays NULL rather than becoming zero.
	 */
	private static final String ENTRY_MAP_NORTHING = "mapNorthing";
	private static final String ENTRY_MAP_EASTING = "mapEasting";
	private static final String ENTRY_EMAIL = "email";

	// Version 2 fields
	private static final String ENTRY_IMAGE_URL = "ImageUrl";
	/**
	 * These two and ImageUrl are added to older files by upgradeToVersion2.
	 */
	private static final String ENTRY_ABOUT_ME = "AboutMe";
	private static final String ENTRY_FREE_TEXT_STATUS = "FreeTextStatus";

	// Version 3 fields
	private static final String ENTRY_CUSTOM_FIELDS = "CustomFields";

	/**
	 * Static so every instance shares one lock; they all open the same database file.
	 */
	private static final Object databaseLock = new Object();

	private DatabaseHelper databaseHelper;
	/**
	 * Only valid between open() and closeDB(), which each public method calls inside the
	 * synchronized block.
	 */
	private SQLiteDatabase database;
	private Log logger = new Log();

	public NumberEntryDatabase(Context context) {
		// Only builds the helper; the file is not opened, created or upgraded until the first
		// public call.
		databaseHelper = new DatabaseHelper(context, DATABASE_FILENAME, null, CURRENT_DATABASE_VERSION);
	}

	/**
	 * getWritableDatabase creates the file or runs onCreate/onUpgrade on first use, and throws
	 * SQLiteException if the database cannot be opened.
	 */
	private void open() throws SQLiteException {
		database = databaseHelper.getWritableDatabase();
	}

	private void closeDB() {
		database.close();
	}

	private void closeCursor(Cursor resultSet) {
		resultSet.close();
	}

	/**
	 * Enters corporate entries into the database; all are inserted indiscriminately
	 */
	public void putCorporateEntries(List<NumberEntry> entries) {
		synchronized (databaseLock) {
			open();
			// The loop index, not anything in the entry, becomes column i, so a list of three
			// entries is stored with i = 0, 1 and 2.
			for (int i = 0 ; i < entries.size() ; i ++) {
				NumberEntry entry = entries.get(i);

				ContentValues contentValues = valuesForNumberEntry(entry, i);

				// No check for existing rows is made, so storing the same list twice keeps both
				// copies; the controller clears the table before each write.
				database.insert(CORP_CACHE_TABLE, null, contentValues);
			}

			closeDB();
		}
	}

	public List<NumberEntry> getCorporateEntries() {
		synchronized (databaseLock) {
			open();

			List<NumberEntry> entries = new ArrayList<>();
			// Null columns select every column; ordering by i returns rows in the order they were
			// stored.
			Cursor resultSet = database.query(CORP_CACHE_TABLE, null, null, null, null, null, "i ASC", null);

			while (resultSet.moveToNext()) {
				NumberEntry resultEntry = extractEntryFromResult(resultSet);
				// source is not a table column, so its value can only come from NumberEntry
				// itself; when that is null the entry is labelled MOVE_DIRECTORY.
				if (resultEntry.source == null) {
					resultEntry.source = "MOVE_DIRECTORY";
				}
				entries.add(resultEntry);
			}

			// The cursor is closed before the database it reads from.
			closeCursor(resultSet);
			closeDB();

			return entries;
		}
	}

	public void clear() {
		synchronized (databaseLock) {
			open();

			// The where clause "1" matches every row; per the Android docs it also makes delete
			// return the number of rows removed.
			database.delete(CORP_CACHE_TABLE, "1", null);

			closeDB();
		}
	}

	/**
	 * Builds one row for an entry; resultIndex becomes column i. Keys left out of the
	 * ContentValues are stored as NULL.
	 */
	private ContentValues valuesForNumberEntry(NumberEntry entry, int resultIndex) {
		ContentValues values = new ContentValues();

		addValueForKey(values, ENTRY_ID, entry.id);
		addValueForKey(values, ENTRY_INDEX, resultIndex);
		// Phone numbers are stored as the text from getActualNumber; a null number leaves its
		// column NULL.
		if (entry.number != null) {
			addValueForKey(values, ENTRY_NUMBER, entry.number.getActualNumber());
		}

		if (entry.mobileNumber != null) {
			addValueForKey(values, ENTRY_MOBILE_NUMBER, entry.mobileNumber.getActualNumber());
		}

		addValueForKey(values, ENTRY_LASTNAME, entry.lastName);
		addValueForKey(values, ENTRY_FIRSTNAME, entry.firstName);

		addValueForKey(values, ENTRY_STREETADDRESS, entry.streetAddress);
		addValueForKey(values, ENTRY_POSTALCODE, entry.postalCode);
		addValueForKey(values, ENTRY_CITY, entry.city);
		addValueForKey(values, ENTRY_DEPARTMENT, entry.department);
		addValueForKey(values, ENTRY_ORGNUMBER, entry.orgNo);

		addValueForKey(values, ENTRY_MAP_NORTHING, entry.mapNorthing);
		addValueForKey(values, ENTRY_MAP_EASTING, entry.mapEasting);

		addValueForKey(values, ENTRY_EMAIL, entry.email);

		// V2 fields
		addValueForKey(values, ENTRY_IMAGE_URL, entry.corporateImageUrl != null ? entry.corporateImageUrl.toString() : null);
		// Empty about-me or status text is dropped by the String overload, so it reads back as
		// null rather than as an empty string.
		addValueForKey(values, ENTRY_ABOUT_ME, entry.aboutMe);
		addValueForKey(values, ENTRY_FREE_TEXT_STATUS, entry.freeTextStatus);


		// V3 fields
		addValueForKey(values, ENTRY_CUSTOM_FIELDS, new Gson().toJson(entry.customFields));

		// Custom fields were added as a JSON array from Gson, which extractEntryFromResult turns
		// back into a list.
		return values;
	}


	/**
	 * The Double and Integer overloads put null as SQL NULL; only the String overload below skips
	 * a value.
	 */
	private static void addValueForKey(ContentValues values, String key, Double value) {
		values.put(key, value);
	}

	private static void addValueForKey(ContentValues values, String key, Integer value) {
		values.put(key, value);
	}

	/**
	 * Null or empty strings are left out, so their columns stay NULL.
	 */
	private static void addValueForKey(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}

	/**
	 * Columns are looked up by name, so the column order of the table does not matter here.
	 */
	private NumberEntry extractEntryFromResult(Cursor resultSet) {
		NumberEntry entry = new NumberEntry();

		entry.id = extractStringFromColumn(resultSet, ENTRY_ID);

		entry.number = PhoneNumber.parse(extractStringFromColumn(resultSet, ENTRY_NUMBER));
		entry.mobileNumber = PhoneNumber.parse(extractStringFromColumn(resultSet, ENTRY_MOBILE_NUMBER));

		entry.lastName = extractStringFromColumn(resultSet, ENTRY_LASTNAME);
		entry.firstName = extractStringFromColumn(resultSet, ENTRY_FIRSTNAME);

		entry.streetAddress = extractStringFromColumn(resultSet, ENTRY_STREETADDRESS);
		entry.postalCode = extractStringFromColumn(resultSet, ENTRY_POSTALCODE);
		entry.city = extractStringFromColumn(resultSet, ENTRY_CITY);
		entry.department = extractStringFromColumn(resultSet, ENTRY_DEPARTMENT);
		entry.orgNo = extractStringFromColumn(resultSet, ENTRY_ORGNUMBER);

		entry.mapNorthing = extractDoubleFromColumn(resultSet, ENTRY_MAP_NORTHING);
		entry.mapEasting = extractDoubleFromColumn(resultSet, ENTRY_MAP_EASTING);

		entry.email = extractStringFromColumn(resultSet, ENTRY_EMAIL);

		// V2 fields
		String imageUrl = extractStringFromColumn(resultSet, ENTRY_IMAGE_URL);
		// A NULL image column gives a null Uri instead of a parsed empty one.
		entry.corporateImageUrl = toImageUri(imageUrl);
		entry.aboutMe = extractStringFromColumn(resultSet, ENTRY_ABOUT_ME);
		entry.freeTextStatus = extractStringFromColumn(resultSet, ENTRY_FREE_TEXT_STATUS);

		// V3 fields
		String customFieldsJson = extractStringFromColumn(resultSet, ENTRY_CUSTOM_FIELDS);
		// Arrays.asList wraps the parsed array in a fixed-size list, so callers cannot add or
		// remove custom fields in it.
		entry.customFields = Arrays.asList(createListFromArray(customFieldsJson));

		return entry;
	}

	private CustomField[] createListFromArray(String json) {
		return new Gson().fromJson(json, CustomField[].class);
	}

	private static Uri toImageUri(String s) {
		if (s == null) return null;

		return Uri.parse(s);
	}

	/**
	 * getColumnIndex finds the column by name; getString returns null for a NULL cell.
	 */
	private String extractStringFromColumn(Cursor resultSet, String columnKey) {
		return resultSet.getString(resultSet.getColumnIndex(columnKey));
	}

	/**
	 * Checks isNull first, so a NULL cell comes back as null and not as whatever getDouble would
	 * give for it.
	 */
	private Double extractDoubleFromColumn(Cursor resultSet, String columnKey) {
		int columnIndex = resultSet.getColumnIndex(columnKey);
		if (resultSet.isNull(columnIndex)) {
			return null;
		}
		return resultSet.getDouble(columnIndex);
	}


	/**
	 * An inner, non-static class so onUpgrade can use the outer logger.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// A new file gets the full version 3 schema at once; onUpgrade never runs for it.
			database.execSQL(sqlForCreateTable());
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			logger.w("Upgrading database '" + DATABASE_FILENAME + "' from v" + oldVersion + " to v" + newVersion);

			// The steps add up: a version 1 file runs both, a version 2 file runs only
			// upgradeToVersion3, and a version 3 file runs neither.
			if (oldVersion < DATABASE_VERSION_2) {
				upgradeToVersion2(database);
			}

			if (oldVersion < DATABASE_VERSION_3) {
				upgradeToVersion3(database);
			}
		}

		/**
		 * Each step empties the table before adding columns, so cached rows never have blank
		 * values in the new columns.
		 */
		private void upgradeToVersion2(SQLiteDatabase database) {
			// Clear previously cached entries when adding new fields
			database.execSQL("DELETE FROM " + CORP_CACHE_TABLE);

			// Add new V2 fields
			database.execSQL("ALTER TABLE " + CORP_CACHE_TABLE + " ADD COLUMN " + ENTRY_IMAGE_URL);
			database.execSQL("ALTER TABLE " + CORP_CACHE_TABLE + " ADD COLUMN " + ENTRY_FREE_TEXT_STATUS);
			database.execSQL("ALTER TABLE " + CORP_CACHE_TABLE + " ADD COLUMN " + ENTRY_ABOUT_ME);
		}

		private void upgradeToVersion3(SQLiteDatabase database) {
			// Clear previously cached entries when adding new fields
			database.execSQL("DELETE FROM " + CORP_CACHE_TABLE);

			// Add new V3 fields
			database.execSQL("ALTER TABLE " + CORP_CACHE_TABLE + " ADD COLUMN " + ENTRY_DEPARTMENT);
			// department is added here as well, since it was not in the table before version 3.
			database.execSQL("ALTER TABLE " + CORP_CACHE_TABLE + " ADD COLUMN " + ENTRY_CUSTOM_FIELDS);
		}

		/**
		 * The column list must match version 1 plus every ALTER above, so that new and upgraded
		 * files are the same.
		 */
		private String sqlForCreateTable() {
			return "CREATE TABLE " + CORP_CACHE_TABLE + "(" +
				// Used internally as primary key
				ENTRY_PK + " INTEGER PRIMARY KEY, " +

				// The ID field
				ENTRY_ID + " LONG, " +

				// The index of the entry in the list originally returned (used for sorting)
				ENTRY_INDEX + " INTEGER, " +

				// The number of this entry
				ENTRY_NUMBER + " TEXT, " +
				// The mobile number of this entry
				ENTRY_MOBILE_NUMBER + " TEXT, " +

				// Peoples names
				ENTRY_LASTNAME + " TEXT, " +
				ENTRY_FIRSTNAME + " TEXT, " +

				// Address details
				ENTRY_STREETADDRESS + " TEXT, " +
				ENTRY_POSTALCODE + " TEXT, " +
				ENTRY_CITY + " TEXT, " +
				ENTRY_DEPARTMENT + " TEXT, " +

				// Corporate additional details
				ENTRY_ORGNUMBER + " TEXT, " +
				ENTRY_MAP_NORTHING + " TEXT, " +
				ENTRY_MAP_EASTING + " TEXT, " +
				ENTRY_EMAIL + " TEXT, " +

				// Image URL
				ENTRY_IMAGE_URL + " TEXT, " +

				// About me and status fields
				ENTRY_ABOUT_ME + " TEXT, " +
				ENTRY_FREE_TEXT_STATUS + " TEXT, " +

				// Custom fields
				ENTRY_CUSTOM_FIELDS + " TEXT " +
				");";
		}
	}
}
