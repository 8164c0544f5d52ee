/*
 * Finds the device accounts to offer for contacts. An account qualifies when its type has a
 * user-visible sync adapter that supports uploading and already owns at least one raw contact.
 * list builds two lookup maps keyed by account type, one from the registered sync adapters and one
 * from the contacts provider. It then intersects them and asks AccountManager for the accounts of
 * each shared type.
 */
package com.tortevio.aquarius.utils.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountUtils
{
    /**
     * Only the account type column is fetched, so each row's value sits at index 0 in
     * getAccountTypesUsed.
     */
    private final static String[] columns = new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE};

    public static List<Account> list(Context context)
    {
        Map<String, SyncAdapterType> uploadadbleAdapters = getVisibleAndUploadableAdapterTypes();
        Map<String, String> accountTypesUsed = getAccountTypesUsed(context);
        List<Account> accounts = filterAdaptersAndAcounts(context, uploadadbleAdapters, accountTypesUsed);
        return accounts;
    }

    private static Map<String, SyncAdapterType> getVisibleAndUploadableAdapterTypes()
    {
        Map<String, SyncAdapterType> uploadableAdapters = new HashMap<String, SyncAdapterType>();

        SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType adapterType : adapters)
        {
            // Both conditions must hold, so a type whose adapter only downloads is dropped; if
            // several adapters share a type the last one overwrites the entry, but later code only
            // checks the key.
            if (adapterType.isUserVisible() && adapterType.supportsUploading())
            {
                uploadableAdapters.put(adapterType.accountType, adapterType);
            }
        }

        return uploadableAdapters;
    }

    private static Map<String, String> getAccountTypesUsed(Context context)
    {
        Map<String, String> accountTypes = new HashMap<String, String>();
        int nType = 0;

        Cursor rawContacts = null;
        try
        {
            rawContacts = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, columns, null,
                    null, null);
            while (rawContacts.moveToNext())
            {
                String lType = rawContacts.getString(0);

                // The map serves as a set: each raw contact adds its type, duplicates collapse
                // into one key, and the empty-string value is never read.
                accountTypes.put(lType, "");
                nType++;
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when reading a row throws.
            if (rawContacts != null)
            {
                rawContacts.close();
            }
        }
        return accountTypes;
    }

    private static List<Account> filterAdaptersAndAcounts(Context context, Map<String, SyncAdapterType> uploadableAdapters,
            Map<String, String> accountTypes)
    {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        List<Account> result = new ArrayList<Account>();
        // Example: raw contacts use types a and b, and uploadable adapters exist for a and c; only
        // a passes, and every account of type a is added; the result has no defined order because
        // it follows HashMap iteration.
        for (String accountType : accountTypes.keySet())
        {
            if (uploadableAdapters.containsKey(accountType))
            {
                Account[] accounts = accountManager.getAccountsByType(accountType);
                for (Account account : accounts)
                {
                    result.add(account);
                }

            }
        }

        return result;
    }

}
