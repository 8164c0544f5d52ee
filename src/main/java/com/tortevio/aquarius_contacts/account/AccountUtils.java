/*
 * Lists device accounts whose type owns at least one raw contact and has a sync adapter that is
 * both user-visible and supports uploading. list builds the adapter map and the set of used
 * account types independently, then matches them on account type and asks AccountManager for the
 * accounts of each match. The result order follows HashMap key iteration, so it is not fixed.
 */
package com.tortevio.aquarius_contacts.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountUtils {
    private static final String[] COLUMNS = new String[] { ContactsContract.RawContacts.ACCOUNT_TYPE };

    public static List<Account> list(final Context context) {
        Map<String, SyncAdapterType> validServices = getVisibleAndUploadableAdapterTypes();
        Map<String, String> accountTypes = getAccountTypesUsed(context);
        return filterAdaptersAndAcounts(context, validServices, accountTypes);
    }

    private static Map<String, SyncAdapterType> getVisibleAndUploadableAdapterTypes() {
        Map<String, SyncAdapterType> result = new HashMap<>();
        for (SyncAdapterType service: ContentResolver.getSyncAdapterTypes()) {
            if (service.isUserVisible() && service.supportsUploading()) {
                // Keyed by account type; if several adapters share a type, the last one seen wins.
                result.put(service.accountType, service);
            }
        }
        return result;
    }

    private static Map<String, String> getAccountTypesUsed(final Context context) {
        final Map<String, String> accountTypes = new HashMap<>();
        Cursor typesCursor = null;
        try {
            final Uri queryUri = ContactsContract.RawContacts.CONTENT_URI;
            // Reads only the account type column of the raw contacts, with no selection, so every
            // row is scanned.
            typesCursor = context.getContentResolver().query(queryUri, COLUMNS, null, null, null);
            while (typesCursor.moveToNext()) {
                // The map is used as a set: the empty-string value is never read, and repeated
                // types collapse to one key.
                accountTypes.put(typesCursor.getString(0), "");
            }
        } finally {
            // The cursor is closed in finally whether or not iteration throws.
            if (typesCursor != null) {
                typesCursor.close();
            }
        }
        return accountTypes;
    }

    private static List<Account> filterAdaptersAndAcounts(final Context context,
                                                          final Map<String, SyncAdapterType> adapterTypes, final Map<String, String> accountTypesUsed) {
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final List<Account> result = new ArrayList<>();
        for (String accountType : accountTypesUsed.keySet()) {
            // Types without a matching adapter contribute no accounts.
            if (adapterTypes.containsKey(accountType)) {
                Account[] accounts = accountManager.getAccountsByType(accountType);
                for (Account account : accounts) {
                    result.add(account);
                }
            }
        }
        return result;
    }
}
