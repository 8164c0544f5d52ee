/*
 * Rebuilds the dialer lookup database from collected entries and serves filtered, ordered search
 * results from it. constructLookupDatabase clears the shared DialerSqlDatabase instance before
 * adding, so the stored set is replaced rather than merged. filter passes the query to that
 * database and then orders the matches: names starting with a letter come first, then everything
 * else. Within each group, entries are ordered by call count and then by name.
 */
package com.talrimex.mbedriftsnett.dialer.database;

import android.content.Context;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.dialer.DialerEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialerEntryFacade {


    private final Context context;

    public DialerEntryFacade(Context context) {
        this.context = context;
    }

    public void constructLookupDatabase() {
        // Collecting happens before clearing, so the old data stays in place while the sources are
        // read.
        List<DialerEntry> dialerEntries = new DialerEntryCollector(context).collectEntries();
        DialerSqlDatabase.getInstance(context).clear();
        DialerSqlDatabase.getInstance(context).add(dialerEntries);
    }

    public List<DialerEntry> filter(String filter, boolean byLetters, boolean byNumber) {
        return sortEntries(DialerSqlDatabase.getInstance(context).search(filter, byLetters, byNumber));
    }

    /**
     * Example: "anne" (3 calls), "Ola" (3 calls) and "+4712" (5 calls) come out as anne, Ola,
     * +4712. The group split outranks the higher call count.
     */
    private List<DialerEntry> sortEntries(List<DialerEntry> dialerEntries) {

        DialerEntryComparator dialerEntryComparator = new DialerEntryComparator();

        List<DialerEntry> result = new ArrayList<DialerEntry>();
        List<DialerEntry> byLetters = getLetterEntries(dialerEntries);
        List<DialerEntry> byNumbers = getOtherEntries(dialerEntries);

        Collections.sort(byLetters, dialerEntryComparator);
        Collections.sort(byNumbers, dialerEntryComparator);

        result.addAll(byLetters);
        result.addAll(byNumbers);

        return result;
    }


    private List<DialerEntry> getLetterEntries(List<DialerEntry> entries) {

        List<DialerEntry> result = new ArrayList<DialerEntry>();
        for (DialerEntry entry : entries) {
            if (startsWithLetter(entry.displayName)) {
                result.add(entry);
            }
        }

        return result;
    }

    private boolean startsWithLetter(final String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return (isLetter(str.charAt(0)));
    }

    private List<DialerEntry> getOtherEntries(List<DialerEntry> entries) {

        List<DialerEntry> result = new ArrayList<DialerEntry>();
        for (DialerEntry entry : entries) {
            if (!startsWithLetter(entry.displayName)) {
                result.add(entry);
            }
        }
        return result;

    }


    /**
     * Accepts the ASCII ranges A–Z and a–z plus six listed code points. Digits, '+' and any other
     * letters fall into the second group.
     */
    private boolean isLetter(int ch) {
        return ((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122)
                || ch == 198 || ch == 216 || ch == 197
                || ch == 230 || ch == 248 || ch == 229);
    }

    private class DialerEntryComparator implements Comparator<DialerEntry> {

        @Override
        public int compare(DialerEntry dialerEntry, DialerEntry dialerEntryMatched) {

            // A higher numberOfCalls sorts first. At equal counts, named entries come before empty
            // names, and names compare case-insensitively.
            if (dialerEntry.numberOfCalls != dialerEntryMatched.numberOfCalls) {
                return dialerEntry.numberOfCalls < dialerEntryMatched.numberOfCalls ? 1 : -1;
            } else if (TextUtils.isEmpty(dialerEntry.displayName)) {
                return TextUtils.isEmpty(dialerEntryMatched.displayName) ? 0 : 1;
            } else if (TextUtils.isEmpty(dialerEntryMatched.displayName)) {
                return -1;
            } else {
                return dialerEntry.displayName.compareToIgnoreCase(dialerEntryMatched.displayName);
            }
        }
    }

}
