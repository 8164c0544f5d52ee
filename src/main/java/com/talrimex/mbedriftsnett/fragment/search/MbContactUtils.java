/*
 * Queries the device phone-number table for rows whose display name or raw number contains the
 * filter, sorted by name, and collapses them to one Contact per lookup key. searchContacts opens
 * the cursor, builds a Contact from each row, closes the cursor, then groups the rows. An empty or
 * null filter returns every phone row. The raw-number column name comes from
 * ContactUtilsConstantsStrategy.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactUtilsConstantsStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MbContactUtils {

    /**
     * Supplies the raw-number column name, which is used in the projection, in the selection and
     * when reading rows.
     */
    private static final ContactUtilsConstantsStrategy.Constants strategy = ContactUtilsConstantsStrategy
            .getInstance();

    public static List<Contact> searchContacts(String filterWith, Context ctx) throws Exception {
        final Cursor cur = createSearchCursor(filterWith, ctx);
        final ArrayList<Contact> contacts = new ArrayList<>();

        try {
            while (cur.moveToNext()) {
                contacts.add(createContactInfo(cur));
            }
        } catch (Exception ex) {
            // Any failure while reading rows surfaces as a plain Exception with no message or
            // cause; the finally block still closes the cursor.
            throw new Exception();
        } finally {
            cur.close();
        }

        return groupContactsByKey(contacts);
    }

    private static Cursor createSearchCursor(String filter, Context ctx) {
        final String[] projection = {
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                strategy.columnRawPhoneNumber(),
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.LOOKUP_KEY
        };

        final StringBuilder selection = new StringBuilder();

        if (!TextUtils.isEmpty(filter)) {
            // The % wildcards make this a substring match, and sqlEscapeString quotes the value
            // and doubles any single quote, so "ola" becomes '%ola%'.
            String value = DatabaseUtils.sqlEscapeString("%" + filter + "%");

            // Below API 21, the name column is uppercased after lowercase å, ø and æ are replaced
            // with their uppercase forms, and the pattern is uppercased too. SQLite's UPPER only
            // changes ASCII letters, so the replacements are needed for a case-insensitive match
            // on these letters.
            if (Build.VERSION.SDK_INT < 21) {
                final String columnLeft = ContactsContract.Contacts.DISPLAY_NAME;

                selection.append(String.format("UPPER(REPLACE(REPLACE(REPLACE(%s, 'å', 'Å'), 'ø', 'Ø'), 'æ', 'Æ'))", columnLeft));
                selection.append(" LIKE ");
                selection.append(value.toUpperCase());
            } else {
                selection.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                selection.append(" LIKE ");
                selection.append(value);
            }

            // A row matches on either its name or its raw number; the number is compared against
            // the pattern without uppercasing.
            selection
                    .append(" OR ")
                    .append(strategy.columnRawPhoneNumber())
                    .append(" LIKE ")
                    .append(value);

            // Rows come back in ascending display-name order, and the grouping step below keeps
            // that order.
            return ctx.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    selection.toString(),
                    null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        }

        return ctx.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
    }

    private static Contact createContactInfo(Cursor cur) {
        final Contact.Builder contact = Contact.Builder.getBuilder();

        long rawId = getLongFromColumn(cur, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
        String name = getStringFromColumn(cur, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        String key = getStringFromColumn(cur, ContactsContract.Contacts.LOOKUP_KEY);

        // Falls back to the NUMBER column when the raw-number column is empty or null.
        String number = getStringFromColumn(cur, strategy.columnRawPhoneNumber());
        if (TextUtils.isEmpty(number)) {
            number = getStringFromColumn(cur, ContactsContract.CommonDataKinds.Phone.NUMBER);
        }

        return contact.rawId(rawId).displayName(name).lookupKey(key).number(number).build();
    }

    private static String getStringFromColumn(Cursor cur, String column) {
        return cur.getString(cur.getColumnIndex(column));
    }

    private static long getLongFromColumn(Cursor cur, String column) {
        return cur.getLong(cur.getColumnIndex(column));
    }

    /**
     * Rows are grouped by lookup key. The first row for a key is kept unless its number is empty,
     * in which case a later row replaces it. For rows with numbers "" and "123" the second is
     * kept; for "123" and "456" the first is kept. LinkedHashMap keeps the order in which keys
     * were first seen.
     */
    private static List<Contact> groupContactsByKey(ArrayList<Contact> contacts) {
        final LinkedHashMap<String, Contact> groups = new LinkedHashMap<>();

        for (Contact contact : contacts) {
            if (groups.containsKey(contact.getLookupKey())) {
                if (TextUtils.isEmpty(groups.get(contact.getLookupKey()).getNumber())) {
                    groups.put(contact.getLookupKey(), contact);
                }
            } else {
                groups.put(contact.getLookupKey(), contact);
            }
        }

        return new ArrayList<>(groups.values());
    }
}
