/*
 * Keeps the most recent call transfer targets, at most HISTORY_SIZE of them, in
 * CallTransferDatabase. add reads the whole stored list, drops entries with the same number and
 * trims from the end. It then puts the new entry first and rewrites the table, so the newest entry
 * is written first.
 */
package com.talrimex.mbedriftsnett.calltransfer;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class CallTransferHistory {

	private CallTransferDatabase database;

	public static final int HISTORY_SIZE = 10;

	public CallTransferHistory(Context context) {
		this.database = new CallTransferDatabase(context);
	}

	/**
	 * Entries with a null or empty number are ignored. Example: with 10 stored entries and a new
	 * number, the last one is dropped to leave 9. The new entry goes to index 0, and 10 rows are
	 * written back.
	 */
	public void add(CallTransferEntry entry) {
		if (entry == null || TextUtils.isEmpty(entry.getNumber())) {
			return;
		}
		List<CallTransferEntry> previousEntries = database.getAll();
		removeDuplicates(previousEntries, entry);
		makeRoomForNewEntry(previousEntries);
		writeDatabase(entry, previousEntries);
	}

	/**
	 * clear must run before write, because write only appends rows.
	 */
	private void writeDatabase(CallTransferEntry entry, List<CallTransferEntry> allEntries) {
		allEntries.add(0, entry);
		database.clear();
		database.write(allEntries);
	}

	private void removeDuplicates(List<CallTransferEntry> allEntries, CallTransferEntry entry) {
		for (int i = 0; i < allEntries.size(); i++) {
			// Numbers are compared as exact strings, so two formats of one number count as
			// different entries.
			if (allEntries.get(i).getNumber().equals(entry.getNumber())) {
				allEntries.remove(i);
			}
		}
	}

	/**
	 * Trims down to HISTORY_SIZE - 1 entries, leaving room for the entry added next.
	 */
	private void makeRoomForNewEntry(List<CallTransferEntry> allEntries) {
		while (allEntries.size() >= HISTORY_SIZE) {
			allEntries.remove(allEntries.size() - 1);
		}
	}

	public List<CallTransferEntry> getAll() {
		return database.getAll();
	}

	public boolean clearCache() {
		return database.clear();
	}

}
