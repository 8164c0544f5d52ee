package com.tortevio.aquarius_contacts.exchange;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to fix sync issues in Exchange. The known problem is the incorrect sync of the
 * Address Type field on some devices. The types of Address entry are supposed to have values of
 * home, work, other, etc. and the type should be non-null. It appears erroneously set to null,
 * which can cause formatting and save errors on the device. This helper tries to spot contacts
 * with missing type data, and fix them up by setting them to OTHER.
 */
public class FixExchangeSyncHelper {

    private static final String WHERE_MISSING_DATA_TYPE =
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE + " IS NULL AND " +
            ContactsContract.CommonDataKinds.StructuredPostal.LABEL + " IS NULL";
    private static final String[] RAW_CONTACT_ID_ONLY = new String[] { Data.RAW_CONTACT_ID };

    /**
     * Initialize a task to try to fix contacts in the current user who have sync problems. Should
     * be safe to call from the main thread. Because it queries all contacts in the device, use
     * only where the expectation would be low to find ones needed fixing.
     */
    public static void startFixContactTask(final Context context, final String tag) {
        AsyncTask<Void, Void, Void> fixContactTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fixExchangeContacts(context, tag);
                return null;
            }
        };
        fixContactTask.execute();
    }

    /**
     * Attempt to fix contacts in the current user who have sync problems. Includes a dispatch to
     * another method for the actual fix. Putting the body of this method into a try-catch because
     * so much of what it does is on provider queries, which might throw exceptions, and exceptions
     * that go uncaught in the provider could bring down the calling process (i.e. the whole app).
     */
    public static void fixExchangeContacts(Context context, String tag) {
        try {
            tryFixExchangeContacts(context, tag);
        } catch (Throwable e) {
            Log.e(tag, "Encountered exception in tryFixExchangeContacts", e);
        }
    }

    /**
     * Look for contacts with an invalid Address field that might be due to an Exchange sync issue.
     * Fix any that are found. The types allowed for Address entries do not include null, but some
     * bug in Exchange sync causes the type to be set to null. Try to spot these and fix them up
     * by setting the type to OTHER.
     */
    private static void tryFixExchangeContacts(Context context, String tag) {
        Set<Long> contactsWithMissingData = queryContactsWithInvalidPostalType(context);
        if (!contactsWithMissingData.isEmpty()) {
            Set<Long> contactsInExchange = queryContactsInExchangeAccount(context);
            Set<Long> contactsWithExchangeSyncProblems = intersect(contactsWithMissingData,
                    contactsInExchange);
            int sum = updatePostalType(context, contactsWithExchangeSyncProblems);
            Log.v(tag, "tryFixExchangeContacts updated " + sum + " contacts.");
        } else {
            Log.v(tag, "tryFixExchangeContacts found nothing to fix.");
        }
    }

    /**
     * Fix the given contacts that have a null Address Type. Understand that a null Address Type might
     * be the result of a bug in Exchange sync on some devices, and not something intentional by the
     * user. Therefore, this fix writes a new type just to provide a non-null value, which can
     * prevent format or save errors on the device. The type value is arbitrary; we don't expect or
     * know what would be a more correct type to set.
     */
    private static int updatePostalType(Context context, Set<Long> contacts) {
        ContentValues values = new ContentValues();
        values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER);
        int sum = 0;
        for (Long contactId : contacts) {
            Uri uri = Data.CONTENT_URI;
            String selection = RawContacts.Data.RAW_CONTACT_ID + "=? AND " +
                    Data.MIMETYPE + "=? AND " + WHERE_MISSING_DATA_TYPE;
            String[] args = new String[] { contactId.toString(), StructuredPostal.CONTENT_ITEM_TYPE };
            if (context.getContentResolver().update(uri, values, selection, args) > 0) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Returns a set of rawContactIds who have at least one Address that doesn't have a type.
     * The types for Address entries do not officially allow a null value as per
     * ContactsContract.CommonDataKinds.StructuredPostal.TYPE, so it should be impossible for one
     * created by the user directly to be null, but an error in the Exchange client is causing it
     * to be null, and this is a workaround.
     */
    private static Set<Long> queryContactsWithInvalidPostalType(Context context) {
        Cursor c = context.getContentResolver().query(
                Data.CONTENT_URI,
                RAW_CONTACT_ID_ONLY,
                Data.MIMETYPE + "=? AND " + WHERE_MISSING_DATA_TYPE,
                new String[] { StructuredPostal.CONTENT_ITEM_TYPE },
                null);
        return readIdsAndCloseCursor(c);
    }

    /** Returns a set of rawContactIds who are in an Exchange account */
    private static Set<Long> queryContactsInExchangeAccount(Context context) {
        Cursor c = context.getContentResolver().query(
                Data.CONTENT_URI,
                RAW_CONTACT_ID_ONLY,
                RawContacts.ACCOUNT_TYPE + "='com.android.exchange'",
                null,
                null);
        return readIdsAndCloseCursor(c);
    }

    /**
     * Return a set of ids from the current position of the given cursor. The values are expected
     * to be strings holding long values of the contacts. Close the cursor before returning.
     */
    private static Set<Long> readIdsAndCloseCursor(Cursor c) {
        Set<Long> contactIds = null;
        if (c != null) {
            try {
                contactIds = readFirstColumnAsContactId(c);
            } finally {
                c.close();
            }
        }
        return contactIds;
    }

    private static Set<Long> readFirstColumnAsContactId(Cursor c) {
        Set<Long> result = new HashSet<Long>();
        while (c.moveToNext()) {
            result.add(Long.parseLong(c.getString(0)));
        }
        return result;
    }

    /** Set intersection for Long numbers */
    private static Set<Long> intersect(Set<Long> a, Set<Long> b) {
        Set<Long> in = new HashSet<Long>();
        for (Long contactId : a) {
            if (b.contains(contactId)) {
                in.add(contactId);
            }
        }
        return in;
    }
}
