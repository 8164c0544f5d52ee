/*
 * Keeps a list of call transfer entries, as name and number pairs, in its own SQLite file and
 * reads them back. Each public method takes a lock shared by all instances, opens the writable
 * database and closes it before returning. write only appends rows, so a caller that wants the
 * stored list replaced must call clear first, as CallTransferHistory does. Only the name and
 * number columns are written and read, so the two image columns stay NULL.
 */
package com.talrimex.mbedriftsnett.calltransfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CallTransferDatabase {

	private static final int DATABASE_VERSION = 2;
	
	private static final String DATABASE_FILENAME = "call_transfer.db";
	private static final String ENTRY_TABLE = "Entries";

	private static final String ENTRY_PK = "EntryPK";
	private static final String ENTRY_NAME = "EntryName";
	private static final String ENTRY_NUMBER = "EntryNumber";
	private static final String ENTRY_CONTACT_IMAGE_URI = "EntryImageUri";
	private static final String ENTRY_CORPORATE_IMAGE_URI = "CorporateEntryImageUri";

	private static final Object databaseLock = new Object();
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;

	public CallTransferDatabase(Context context) {
		this.databaseHelper = new DatabaseHelper(context, DATABASE_FILENAME, null, DATABASE_VERSION);
	}

	/**
	 * Counts the rows, then deletes all of them. The where clause "1" makes delete report how many
	 * rows it removed, so true means that number matched the count. An empty table also gives true
	 * (0 == 0).
	 */
	public boolean clear() {
		synchronized (databaseLock) {
			open();
			Cursor countCursor = database.query(ENTRY_TABLE, new String[] {
				ENTRY_PK
			}, null, null, null, null, null, null);
			int countBeforeDelete = countCursor.getCount();
			int rowsAffected = database.delete(ENTRY_TABLE, "1", null);
			closeCursor(countCursor);
			close();
			return countBeforeDelete == rowsAffected;
		}
	}

	/**
	 * Builds one entry per row, with no ORDER BY clause. The result is an empty list when the
	 * table has no rows.
	 */
	public List<CallTransferEntry> getAll() {
		List<CallTransferEntry> entries = new ArrayList<CallTransferEntry>();
		synchronized (databaseLock) {
			open();
			Cursor c = database.query(ENTRY_TABLE, null, null, null, null, null, null);
			while (c.moveToNext()) {
				CallTransferEntry entry = extractEntryFromResult(c);
				entries.add(entry);
			}
			closeCursor(c);
			close();
		}
		return entries;
	}

	/**
	 * Only name and number are read; the entry's image URIs, lookup key and status stay unset.
	 */
	private CallTransferEntry extractEntryFromResult(Cursor c) {
		return new CallTransferEntry(c.getString(c.getColumnIndex(ENTRY_NAME)), c.getString(c.getColumnIndex(ENTRY_NUMBER)));
	}

	/**
	 * A null or empty list clears the table instead of inserting. Otherwise each entry becomes a
	 * new row added after whatever is already stored.
	 */
	public void write(List<CallTransferEntry> entries) {
		if (entries == null || entries.isEmpty()) {
			clear();
			return;
		}
		synchronized (databaseLock) {
			open();
			for (CallTransferEntry entry : entries) {
				ContentValues values = valuesForEntry(entry);
				database.insert(ENTRY_TABLE, null, values);
			}
			close();
		}
	}

	private ContentValues valuesForEntry(CallTransferEntry entry) {
		ContentValues values = new ContentValues();
		values.put(ENTRY_NAME, entry.getName());
		values.put(ENTRY_NUMBER, entry.getNumber());
		return values;
	}

	private void open() {
		database = this.databaseHelper.getWritableDatabase();
	}

	private void close() {
		database.close();
	}

	private void closeCursor(Cursor c) {
		c.close();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(sqlForCreateTable());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version 1 database loses its rows and gains the two image columns. A new database
			// gets them from onCreate instead.
			if (oldVersion < 2) {
				upgradeToVersion2(db);
			}
		}

		private void upgradeToVersion2(SQLiteDatabase db) {
			db.execSQL("DELETE FROM " + ENTRY_TABLE);
			db.execSQL("ALTER TABLE " + ENTRY_TABLE + " ADD COLUMN " + ENTRY_CONTACT_IMAGE_URI);
			db.execSQL("ALTER TABLE " + ENTRY_TABLE + " ADD COLUMN " + ENTRY_CORPORATE_IMAGE_URI);
		}

		private String sqlForCreateTable() {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(ENTRY_TABLE).append("(");
			sb.append(ENTRY_PK).append(" INTEGER PRIMARY KEY, ");
			sb.append(ENTRY_NAME).append(" TEXT, ");
			sb.append(ENTRY_NUMBER).append(" TEXT, ");
			sb.append(ENTRY_CONTACT_IMAGE_URI).append(" TEXT, ");
			sb.append(ENTRY_CORPORATE_IMAGE_URI).append(" TEXT ");
			sb.append(");");
			return sb.toString();
		}

	}

}
