/*
 * Reads and writes device contacts through Android's ContactsContract content provider, matching
 * phone numbers by their last eight characters so that numbers with and without a country prefix
 * still meet. Lookups build a projection and an SQL selection string, query the Phone or Data
 * tables, and turn each cursor row into a Contact or ContactDetails object. Details spread over
 * several raw contacts that share a lookup key are merged by keeping the first raw id, the longest
 * display name and all numbers, emails and addresses. Writes either insert a new raw contact or
 * pick an existing one, then add data rows in a single batch, skipping rows already present when
 * updating. Column names that can differ by platform come from the shared strategy object, and
 * insert intents for the system contact editor are filled from ContactDetails.
 */
package com.tortevio.aquarius_contacts.contact;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;
import android.util.Log;

import com.tortevio.aquarius_telephony.phone.PhoneNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for working with contacts.
 * <p>
 * <b>Note</b>: All methods must be used on a background thread.
 * </p>
 */
public class ContactUtils {

    /**
     * Shared source of the column names used for the raw phone number, the primary display name
     * and the email address. It is fetched once when the class loads, so every query and insert
     * here uses the same instance.
     */
    private static final ContactUtilsConstantsStrategy.Constants strategy = ContactUtilsConstantsStrategy.getInstance();

    /**
     * Count of trailing characters kept when matching numbers. For example "0012345678" has ten
     * characters and is cut to "12345678", which also matches a stored "+4412345678" through a
     * suffix LIKE.
     */
    private static final int PHONE_NUMBER_NO_PREFIX_LENGTH = 8; // Last x digits

    /**
     * Sort order passed to the search queries so that results come back ordered by the
     * display_name column.
     */
    private static final String ORDER_BY_DISPLAY_NAME_ASC = "display_name ASC";

    /**
     * Get contact details for multiple phone numbers. If a contact cannot be
     * found, it will not be present in the returned map.
     *
     * @param phoneNumbers a list of phone numbers to lookup contacts for
     * @param context      the context used to look up the contact
     * @return a map of PhoneNumber-Contact that holds which phone number, relates to which contact
     */
    public static Map<String, Contact> getContacts(Context context, Set<String> phoneNumbers) {
        // Returns before querying, because an empty set would produce an empty selection string in
        // createContactSelector.
        if (phoneNumbers.isEmpty()) {
            return Collections.emptyMap();
        }
        // Keys hold both the full numbers and, for numbers longer than eight characters, their
        // last-eight suffixes, each pointing back to the number the caller passed in.
        Map<String, String> limitedNumberToOriginal = mapLimitedLengthNumberToOriginalNumber(phoneNumbers);
        String[] mProjection = createContactProjection();
        // Selection ORs one suffix LIKE per key, so a row matches when its number ends with any
        // full number or any suffix.
        String selection = createContactSelector(limitedNumberToOriginal.keySet());
        return queryContacts(context, limitedNumberToOriginal, mProjection, selection);
    }

    /**
     * @param context         the context used to look up the contact
     * @param namePart        partial (or complete) name. can be null
     * @param phoneNumberPart phone number part. Can be null
     * @return the set of contact ids found
     */
    public static Set<Long> findContacts(Context context, String namePart, String phoneNumberPart) {
        String[] mProjection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        // Keeps only the last eight characters of a longer number. For example "0012345678"
        // becomes "12345678", while a number of eight characters or fewer and a null value pass
        // through unchanged.
        phoneNumberPart = (phoneNumberPart != null && phoneNumberPart.length() > PHONE_NUMBER_NO_PREFIX_LENGTH) ? phoneNumberPart.substring(phoneNumberPart.length() - PHONE_NUMBER_NO_PREFIX_LENGTH, phoneNumberPart.length()) : phoneNumberPart; // Remove country code prefix for better search result
        // With both parts empty or null the selection is an empty string.
        String selection = createFindContactsSelection(namePart, phoneNumberPart);

        // One Phone row exists per stored number, so the same contact id can appear several times;
        // collecting the ids into a set removes those repeats.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection, null, null);
        return readContactIds(cursor, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
    }

    /**
     * Collects the values of one long column from every row. A null cursor yields an empty set,
     * and the cursor is closed in the finally block even if reading a row throws.
     */
    private static Set<Long> readContactIds(Cursor cursor, String columnContactId) {
        HashSet<Long> contactIds = new HashSet<Long>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long columnLongFromColumn = ContactUtils.getLongFromColumn(cursor, columnContactId);
                    contactIds.add(columnLongFromColumn);
                }
            } finally {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * Queries the single contact addressed by appending the id to the Contacts URI. Returns null
     * when the cursor is null or has no row.
     */
    public static String getDisplayName(Context context, long contactID) {
        Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
        String[] mProjection = {ContactsContract.Contacts.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(contentUri, mProjection, null, null, null);
        String displayName = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayName = ContactUtils.getStringFromColumn(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                }
            } finally {
                cursor.close();
            }
        }

        return displayName;
    }

    /**
     * getColumnIndex returns -1 for a column that is not in the projection, so these helpers rely
     * on every caller having projected the column it reads.
     */
    private static String getStringFromColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.getString(columnIndex);
    }

    private static int getIntFromColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.getInt(columnIndex);
    }

    private static long getLongFromColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return cursor.getLong(columnIndex);
    }

    /**
     * Returns the strategy's raw number column for every Phone row whose lookup column equals the
     * key. String.valueOf turns a null key into the text "null" before binding it.
     */
    public static List<String> getPhoneNumbers(Context context, String lookupKey) {
        String[] mProjection = {strategy.columnRawPhoneNumber()};
        String selection = "lookup = ?";

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection, new String[]{String.valueOf(lookupKey)}, null);
        return readPhoneNumbers(cursor);
    }

    /**
     * Expects a non-null cursor; it is always closed in the finally block, and the result keeps
     * the cursor's row order, including null values.
     */
    private static List<String> readPhoneNumbers(Cursor cursor) {
        List<String> phoneNumbers = new ArrayList<String>();
        String columnRawPhoneNumber = strategy.columnRawPhoneNumber();
        try {
            while (cursor.moveToNext()) {
                String phoneNumber = getStringFromColumn(cursor, columnRawPhoneNumber);
                phoneNumbers.add(phoneNumber);
            }
        } finally {
            cursor.close();
        }
        return phoneNumbers;
    }

    /**
     * Merges every raw contact behind one lookup key into a single ContactDetails. The raw id is
     * the first one found, numbers, emails and addresses are concatenated in raw contact order,
     * and the longest non-null display name wins; for example "Ann" and "Ann Lee" give "Ann Lee".
     * With no matching raw contacts the result has a null raw id and name and empty lists.
     */
    public static ContactDetails getContactDetails(Context context, String lookupKey) {

        Long lookupId = null;
        String displayName = null;
        List<ContactDetails> contactDetailsList = getContactDetailsList(context, lookupKey);

        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<String> emails = new ArrayList<String>();
        ArrayList<ContactAddress> addresses = new ArrayList<ContactAddress>();

        for (ContactDetails contactDetails : contactDetailsList) {
            if (lookupId == null) {
                // Only the first raw contact's id is kept, so later ones never overwrite it.
                lookupId = contactDetails.getRawId();
            }
            // Numbers are turned into their full-number strings here because they go to the
            // builder's numbers(...) method, which takes strings.
            for (PhoneNumber number : contactDetails.getNumbers()) {
                numbers.add(number.getFullNumber());
            }
            if (contactDetails.getEmails() != null) {
                emails.addAll(contactDetails.getEmails());
            }
            if (contactDetails.getAddresses() != null) {
                addresses.addAll(contactDetails.getAddresses());
            }
            // A name replaces the current one only when it is strictly longer, so on equal lengths
            // the earlier raw contact's name stays.
            if (contactDetails.getDisplayName() != null && (displayName == null || contactDetails.getDisplayName().length() > displayName.length())) {
                displayName = contactDetails.getDisplayName();
            }
        }

        return ContactDetails.Builder.getBuilder().rawId(lookupId).displayName(displayName).emails(emails).addresses(addresses).numbers(numbers).build();
    }

    /**
     * Loads full details for each raw contact found under the lookup key. Because the query reads
     * the Phone table, a raw contact with two numbers shows up in two rows and one with no number
     * does not show up at all. Expects the cursor to be non-null.
     */
    private static List<ContactDetails> getContactDetailsList(Context context, String lookupKey) {
        Cursor cursor = createRawContactsLookupCursor(context, lookupKey);

        List<ContactDetails> contactDetailsList = new ArrayList<ContactDetails>();
        Set<Long> loadedRawIds = new HashSet<Long>();
        while (cursor.moveToNext()) {
            Long rawId = Long.valueOf(getLongFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            // Set.add returns false for an id already seen, so each raw contact is queried only
            // once even when it owns several numbers.
            if (!loadedRawIds.add(rawId)) {
                continue;
            }
            ContactDetails contactDetails = getContactDetailsForRawContact(context, rawId);
            contactDetailsList.add(contactDetails);
        }
        cursor.close();

        return contactDetailsList;
    }

    /**
     * Phone rows whose lookup column equals the key, projecting only their raw contact id; the key
     * is bound as an argument rather than joined into the SQL.
     */
    private static Cursor createRawContactsLookupCursor(Context context, String lookupKey) {
        String[] mProjection = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
        String selection = "lookup = ?";

        return context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection,
                new String[]{String.valueOf(lookupKey)}, null);
    }

    /**
     * Finds the aggregate contact id by reading a Phone row of the raw contact. Returns -1 when
     * the cursor is null or has no row, which includes raw contacts that have no phone number.
     */
    public static long getContactIdFromRawContact(Context context, long rawContactId) {
        String[] mProjection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        String selection = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = '" + rawContactId + "'";

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection,
                null, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Two-step lookup: raw contact id to contact id through the Phone table, then contact id to
     * lookup key through the Contacts table. Returns null when the cursor is null or the second
     * query finds no row.
     */
    public static String getLookupKeyForRawContact(Context context, long rawContactId) {

        long contactId = ContactUtils.getContactIdFromRawContact(context, rawContactId);
        String[] mProjection = {ContactsContract.Contacts.LOOKUP_KEY};
        String selection = ContactsContract.Contacts._ID + " = '" + contactId + "'";
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, mProjection, selection,
                null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed on this path too.
                    return ContactUtils.getStringFromColumn(cursor, ContactsContract.Contacts.LOOKUP_KEY);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Creates a contact that is not bound to any account.
     */
    public static void createLocalContact(Context context, ContactDetails contactDetails, ContactUtilsCallback callback) {
        // A null account leaves the account columns out of the inserted raw contact.
        createContact(context, contactDetails, null, callback);
    }

    /**
     * Inserts a raw contact row that carries only the account columns when an account is given,
     * then adds data rows for the details. Passing null as the existing details makes
     * updateRawContact insert every non-empty field.
     */
    public static void createContact(Context context, ContactDetails contactDetails, Account account, ContactUtilsCallback callback) {
        ContentValues values = new ContentValues();
        if (account != null) {
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        }

        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // parseId reads the new row id from the end of the URI that the insert returned.
        final long id = ContentUris.parseId(rawContactUri);
        updateRawContact(context, id, contactDetails, null, callback);
    }


    /**
     * Chooses which raw contact of the aggregate contact receives the new data: among the raw
     * contacts with a non-empty primary display name, the last one in cursor order wins, since
     * each match overwrites the earlier one. Throws IllegalArgumentException when none qualify.
     * The chosen raw contact's current data is then read so only new values are inserted.
     */
    public static void updateContact(Context context, long contactId, ContactDetails contactDetails, ContactUtilsCallback callback) {
        String displayNameField = strategy.columnDisplayNamePrimary();
        String[] mProjection = {ContactsContract.RawContacts._ID, displayNameField,};
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ?";

        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, mProjection, selection, new String[]{String.valueOf(contactId)}, null);
        Integer rawId = null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String data = getStringFromColumn(cursor, displayNameField);
                    // "".length() is zero, so this test only asks for a non-empty name.
                    if (data != null && data.length() > "".length()) {
                        rawId = getIntFromColumn(cursor, ContactsContract.RawContacts._ID);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (rawId == null) {
            throw new IllegalArgumentException("No raw contact found for contact id: " + contactId);
        }

        // The current details serve as the baseline that updateRawContact compares against to skip
        // values already stored.
        final ContactDetails existingContactDetails = getContactDetailsForRawContact(context, rawId);
        updateRawContact(context, rawId, contactDetails, existingContactDetails, callback);
    }

    /**
     * Builds insert operations only; existing data rows are never changed or deleted, so updating
     * a contact can add a name row or more numbers but never replace or remove them. All
     * operations go into one batch, and the callback runs only when that batch succeeds.
     */
    private static void updateRawContact(Context context, long rawContactId, ContactDetails contactDetails, ContactDetails existingContactDetails, ContactUtilsCallback callback) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // With existing details a name is added only when longer than the stored one: stored "Ann"
        // and new "Ann Lee" adds a row, while new "Ann" or "An" adds nothing.
        if (!TextUtils.isEmpty(contactDetails.getDisplayName()) && (existingContactDetails == null
                || contactDetails.getDisplayName().length() > existingContactDetails.getDisplayName().length())) {
            operations.add(getInsertNameOperation(rawContactId, contactDetails.getDisplayName()));
        }
        // Empty numbers are dropped, and with existing details any number already in their list is
        // skipped.
        for (PhoneNumber number : contactDetails.getNumbers()) {
            if (!TextUtils.isEmpty(number.getFullNumber()) && (existingContactDetails == null
                    || !existingContactDetails.getNumbers().contains(number))) {
                operations.add(getInsertPhoneNumberOperation(rawContactId, number));
            }
        }
        if (contactDetails.getEmails() != null) {
            for (String email : contactDetails.getEmails()) {
                if (!TextUtils.isEmpty(email) && (existingContactDetails == null
                        || !existingContactDetails.getEmails().contains(email))) {
                    operations.add(getInsertEmailOperation(rawContactId, email));
                }
            }
        }
        // Addresses are skipped when their full address text is empty or when the existing list
        // already contains them.
        for (ContactAddress address : contactDetails.getAddresses()) {
            if (!TextUtils.isEmpty(address.getFullAddress()) && (existingContactDetails == null
                    || !existingContactDetails.getAddresses().contains(address))) {
                operations.add(getInsertAddressOperation(rawContactId, address));
            }
        }

        // Short-circuit order means the callback is not touched when the batch fails, and a null
        // callback is allowed.
        if (applyContactContentBatch(context, operations) && callback != null) {
            callback.onLocalContactUpdated(rawContactId);
        }
    }

    /**
     * Reads every Data row of one raw contact and folds them into a ContactDetails. The null
     * projection returns all columns, which extractContactDetails needs because it reads columns
     * of several MIME types. Starting the name at "" means the longest StructuredName row wins.
     * Expects a non-null cursor.
     */
    public static ContactDetails getContactDetailsForRawContact(Context context, long rawContactId) {
        String[] mProjection = null;
        String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ?";

        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, mProjection, selection, new String[]{String.valueOf(rawContactId)}, null);

        String displayName = "";
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<ContactAddress> addresses = new ArrayList<ContactAddress>();
        ArrayList<String> emails = new ArrayList<String>();

        try {
            while (cursor.moveToNext()) {

                displayName = extractContactDetails(cursor, displayName, numbers, addresses, emails);
            }
        } finally {
            cursor.close();
        }

        ContactDetails.Builder contactDetailsBuilder = ContactDetails.Builder.getBuilder()
                .rawId(rawContactId)
                .displayName(displayName)
                .emails(emails)
                .numbers(numbers)
                .addresses(addresses);

        return contactDetailsBuilder.build();
    }

    /**
     * Applies all operations against the contacts authority in one call. Returns true on success
     * and false after printing either checked exception; other exceptions reach the caller.
     */
    private static boolean applyContactContentBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Insert operation for one postal address row tied to the given raw contact.
     */
    private static ContentProviderOperation getInsertAddressOperation(long rawContactId, ContactAddress address) {
        ContentValues values = createContentValuesForAddress(address);


        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
    }

    /**
     * Always sets the MIME type, the formatted address and the type OTHER, and adds street,
     * postcode and city only when non-empty. The same values also go into insert intents, where no
     * raw contact id is attached.
     */
    private static ContentValues createContentValuesForAddress(ContactAddress address) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getFullAddress());
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);

        if (!TextUtils.isEmpty(address.getStreet())) {
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet());
        }
        if (!TextUtils.isEmpty(address.getZip())) {
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZip());
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity());
        }
        return values;
    }

    /**
     * Insert operation for one email row tied to the given raw contact.
     */
    private static ContentProviderOperation getInsertEmailOperation(long rawContactId, String email) {
        ContentValues values = createContentValuesForEmail(email);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
    }

    /**
     * The address column comes from the strategy, the same column extractContactDetails reads
     * back.
     */
    private static ContentValues createContentValuesForEmail(String email) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        values.put(strategy.columnEmailAddress(), email);
        return values;
    }

    /**
     * Insert operation for one name row tied to the given raw contact.
     */
    private static ContentProviderOperation getInsertNameOperation(long rawContactId, String displayName) {
        ContentValues values = createContentValuesForName(displayName);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
    }

    /**
     * Only the display name is written; no given or family name parts are set here.
     */
    private static ContentValues createContentValuesForName(String displayName) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
        return values;
    }

    /**
     * Insert operation for one phone row tied to the given raw contact.
     */
    private static ContentProviderOperation getInsertPhoneNumberOperation(long rawContactId, PhoneNumber newPhoneNumber) {
        ContentValues values = createContentValuesForPhoneNumber(newPhoneNumber);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValues(values).build();
    }

    private static ContentValues createContentValuesForPhoneNumber(PhoneNumber newPhoneNumber) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhoneNumber.getFullNumber());
        // Number type 0 is stored as mobile, every other type as "other"
        final int type = newPhoneNumber.getType() == 0 ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
        return values;
    }

    /**
     * Builds a WHERE clause that matches a name anywhere in DISPLAY_NAME, or a number at the end
     * of the number columns, joined by OR. For "ann" and "12345678" the result is DISPLAY_NAME
     * LIKE '%ann%' OR NUMBER LIKE '%12345678', plus the same test on the strategy's raw column
     * when that column differs. Both inputs empty give an empty string.
     */
    private static String createFindContactsSelection(String namePart, String phoneNumberPart) {
        String selection = "";
        if (!TextUtils.isEmpty(namePart)) {
            String nameCondition = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
            // sqlEscapeString wraps the pattern in single quotes and escapes quotes inside it; the
            // surrounding % signs turn the test into a substring match.
            selection = nameCondition + " LIKE " + DatabaseUtils.sqlEscapeString("%" + namePart + "%");
        }
        if (!TextUtils.isEmpty(phoneNumberPart)) {
            if (selection.length() > 0) {
                selection += " OR ";
            }
            String phoneNumberColumn = strategy.columnRawPhoneNumber();
            String dataColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
            // Only a leading % is added, so the number part must match the end of the stored
            // number.
            String condition = DatabaseUtils.sqlEscapeString("%" + phoneNumberPart);
            selection += dataColumn + " LIKE " + condition;
            // Skips the second test when the strategy's raw column is the NUMBER column itself,
            // which would only repeat the same condition.
            if (!dataColumn.equals(phoneNumberColumn)) {
                selection += " OR " + phoneNumberColumn + " LIKE " + condition;
            }
        }
        return selection;
    }

    /**
     * For a number longer than eight characters it stores two entries, the last-eight suffix and
     * the full number, both pointing to that number; shorter numbers get only themselves. For
     * "0012345678" this gives "12345678" to "0012345678" and "0012345678" to itself. When two
     * inputs share a suffix, the one put later wins, and HashSet iteration order is unspecified.
     */
    private static Map<String, String> mapLimitedLengthNumberToOriginalNumber(Set<String> phoneNumbers) {
        Map<String, String> limitedNumberToOriginal = new HashMap<String, String>();
        for (String phoneNumber : phoneNumbers) {
            if (phoneNumber.length() > PHONE_NUMBER_NO_PREFIX_LENGTH) {
                limitedNumberToOriginal.put(phoneNumber.substring(phoneNumber.length() - PHONE_NUMBER_NO_PREFIX_LENGTH, phoneNumber.length()), phoneNumber);
            }
            limitedNumberToOriginal.put(phoneNumber, phoneNumber);
        }
        return limitedNumberToOriginal;
    }

    /**
     * Columns read by createContactInfo when resolving numbers to contacts.
     */
    private static String[] createContactProjection() {
        return new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                strategy.columnRawPhoneNumber()
        };
    }

    /**
     * A null cursor gives an empty map; otherwise the cursor is closed after the rows are turned
     * into contacts, even if that throws.
     */
    private static Map<String, Contact> queryContacts(Context context, Map<String, String> limitedNumberToOriginal, String[] mProjection, String selection) {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection, null, null);
        if (cursor != null) {
            try {
                return createContacts(limitedNumberToOriginal, cursor);
            } finally {
                cursor.close();
            }
        }
        return Collections.emptyMap();
    }

    /**
     * @param limitedNumberToOriginal map of LimitedNumber-OriginalNumber
     * @param cursor                  cursor over the matching phone rows
     * @return the created contact map for all originalNumbers found in the cursor
     */
    private static Map<String, Contact> createContacts(Map<String, String> limitedNumberToOriginal, Cursor cursor) {
        // Each row's number is first looked up as a whole key, then by its last eight characters.
        // For example a stored "+4412345678" misses as a whole but its suffix "12345678" finds
        // "0012345678". Rows matching neither are dropped, and a later row for the same original
        // number overwrites an earlier one.
        Map<String, Contact> result = new HashMap<String, Contact>();
        while (cursor.moveToNext()) {
            Contact contactInfo = createContactInfo(cursor);
            String number = contactInfo.getNumber();
            String originalNumber = limitedNumberToOriginal.get(number);
            // Only numbers longer than eight characters are cut, so substring is never called on a
            // shorter or null number.
            if (originalNumber == null && number != null && number.length() > PHONE_NUMBER_NO_PREFIX_LENGTH) {
                originalNumber = limitedNumberToOriginal.get(number.substring(number.length() - PHONE_NUMBER_NO_PREFIX_LENGTH));
            }
            if (originalNumber != null) {
                result.put(originalNumber, contactInfo);
            }
        }
        return result;
    }

    /**
     * Joins one suffix test per number with OR, for example COL LIKE '%12345678' OR COL LIKE
     * '%0012345678', where COL is the strategy's raw number column. The iterator is used so no
     * trailing OR follows the last test.
     */
    private static String createContactSelector(Set<String> phoneNumbers) {
        StringBuilder queryBuilder = new StringBuilder();
        for (Iterator<String> iterator = phoneNumbers.iterator(); iterator.hasNext(); ) {
            String number = iterator.next();
            queryBuilder.append(strategy.columnRawPhoneNumber()).append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%" + number));
            if (iterator.hasNext()) {
                queryBuilder.append(" OR ");
            }
        }
        return queryBuilder.toString();
    }

    /**
     * Builds a Contact from one Phone row, with the builder's rawId taken from RAW_CONTACT_ID.
     * When the strategy's raw number column is empty the NUMBER column is read instead, which the
     * search projection includes.
     */
    private static Contact createContactInfo(Cursor cursor) {
        final Contact.Builder builder = Contact.Builder.getBuilder();
        long lookupId = ContactUtils.getLongFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
        String name = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        String lookupKey = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
        String rawNumber = ContactUtils.getStringFromColumn(cursor, strategy.columnRawPhoneNumber());
        String number;
        if (TextUtils.isEmpty(rawNumber)) {
            number = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
        } else {
            number = rawNumber;
        }
        return builder
                .rawId(lookupId)
                .displayName(name)
                .lookupKey(lookupKey)
                .number(number)
                .build();
    }

    /**
     * Runs the name search and turns every row into a Contact before grouping them by lookup key.
     * Expects a non-null cursor, which is closed in the finally block.
     */
    public static List<Contact> searchContacts(String searchPhrase, Context context) {
        Cursor cursor = createSearchCursor(searchPhrase, context);
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        try {
            while (cursor.moveToNext()) {
                Contact contactInfo = ContactUtils.createContactInfo(cursor);
                contacts.add(contactInfo);
            }
        } finally {
            cursor.close();
        }
        return groupContactsByKey(contacts);
    }

    /**
     * Group contacts by their lookupKey. If a contact does not have a phone, it might still belong to a contact with a phone
     * @param contacts the list of contacts to be grouped
     * @return one contact object for each unique lookup key in the original list
     */
    private static List<Contact> groupContactsByKey(ArrayList<Contact> contacts) {
        // LinkedHashMap keeps the order keys were first seen, so the display-name sort of the
        // search is preserved. A later row replaces the stored one only when the stored row has no
        // number; otherwise the first row with a number for that key stays.
        Map<String, Contact> uniqueContacts = new LinkedHashMap<String, Contact>();
        for (Contact contact : contacts) {
            if (uniqueContacts.containsKey(contact.getLookupKey())) {
                Contact aliasContact = uniqueContacts.get(contact.getLookupKey());
                if (TextUtils.isEmpty(aliasContact.getNumber())) {
                    uniqueContacts.put(contact.getLookupKey(), contact);
                }
            } else {
                uniqueContacts.put(contact.getLookupKey(), contact);
            }
        }
        return new ArrayList<Contact>(uniqueContacts.values());
    }

    /**
     * Phone rows projected for createContactInfo, filtered by a substring match on the display
     * name and sorted by it. An empty or null phrase returns every phone row.
     */
    private static Cursor createSearchCursor(String searchPhrase, Context context) {
        String[] mProjection = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                strategy.columnRawPhoneNumber(),
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
        };
        StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(searchPhrase)) {
            String escapedSearch = DatabaseUtils.sqlEscapeString("%" + searchPhrase + "%");
            // Example: the phrase "øy" is escaped to '%øy%' and uppercased to '%ØY%' with the
            // default locale, while the column side is run through the three replacements before
            // SQL UPPER.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Special manipulation for sqlite (on lower public API versions) only, since SQLite does not support upper case for non-english characters
                selection.append(String.format("UPPER(REPLACE(REPLACE(REPLACE(%s, 'å', 'Å'), 'ø', 'Ø'), 'æ', 'Æ'))", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                        .append(" LIKE ")
                        .append(escapedSearch.toUpperCase());
            } else {
                selection.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        .append(" LIKE ")
                        .append(escapedSearch);
            }

            return context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection.toString(), null, ORDER_BY_DISPLAY_NAME_ASC);
        } else {
            return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, null, null, ORDER_BY_DISPLAY_NAME_ASC);
        }
    }

    /**
     * Groups full details by lookup key using one Phone row per entry, so a raw contact with
     * several numbers is added once per number and each row triggers its own Data query. Expects a
     * non-null cursor, closed after the loop.
     */
    public static Map<String, List<ContactDetails>> mapAllContactDetails(Context context) {
        Map<String, List<ContactDetails>> contactLookupMap = new HashMap<String, List<ContactDetails>>();
        Cursor cursor = createContactMappingCursor(context);
        while (cursor.moveToNext()) {

            String lookupKey = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
            if (!contactLookupMap.containsKey(lookupKey)) {
                contactLookupMap.put(lookupKey, new ArrayList<ContactDetails>());
            }
            ContactDetails contactDetails = ContactUtils.getContactDetailsForRawContact(context, Long.valueOf(ContactUtils.getLongFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)));
            contactLookupMap.get(lookupKey).add(contactDetails);
        }
        cursor.close();
        return contactLookupMap;
    }

    /**
     * Every Phone row, projecting only the raw contact id and lookup key that mapAllContactDetails
     * reads.
     */
    private static Cursor createContactMappingCursor(Context context) {
        String[] mProjection = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        String selection = null;
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, selection, null, null);
    }

    /**
     * Get all contacts details by performing a single lookup.
     */
    public static Map<String, ContactDetails> getContactDetailsForAllLookupKeys(Context context) {
        // Reads the whole Data table in one query, builds one ContactDetails per row holding at
        // most that row's single value, groups them by lookup key and then merges each group. A
        // null cursor gives an empty map.
        Map<String, List<ContactDetails>> contactLookupMap = new HashMap<String, List<ContactDetails>>();

        String[] mProjection = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                strategy.columnEmailAddress()
        };
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                mProjection, null, null, null);

        if (cursor != null) {
            // The loop runs once per row counted by the cursor, and moveToNext advances it; a row
            // that throws IllegalStateException is logged and skipped instead of ending the whole
            // read.
            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    if (cursor.moveToNext()) {
                        Long rawId = Long.valueOf(ContactUtils.getLongFromColumn(cursor, ContactsContract.Data.RAW_CONTACT_ID));
                        String lookupKey = ContactUtils.getStringFromColumn(cursor, ContactsContract.Contacts.LOOKUP_KEY);
                        if (!contactLookupMap.containsKey(lookupKey)) {
                            contactLookupMap.put(lookupKey, new ArrayList<ContactDetails>());
                        }

                        ArrayList<String> numbers = new ArrayList<String>();
                        ArrayList<ContactAddress> addresses = new ArrayList<ContactAddress>();
                        ArrayList<String> emails = new ArrayList<String>();

                        // Fresh lists and an empty name for each row mean every entry holds only
                        // the one value this row carries.
                        String displayName = extractContactDetails(cursor, "", numbers, addresses, emails);

                        ContactDetails contactDetails = ContactDetails.Builder.getBuilder().rawId(rawId).displayName(displayName).emails(emails).numbers(numbers).addresses(addresses).build();
                        contactLookupMap.get(lookupKey).add(contactDetails);
                    }
                } catch (IllegalStateException e) {
                    Log.w("ContactUtils", "Skipped cursor position " + i + " (IllegalStateException: " + e.getMessage() + ")");
                }

            }
            cursor.close();
        }

        return mergeContactDetails(contactLookupMap);
    }

    /**
     * Adds the current row's value to the list that matches its MIME type and returns the display
     * name, either the one passed in or a longer StructuredName value. Phone numbers come from the
     * NUMBER column, not the strategy's raw column, and rows of other MIME types change nothing.
     */
    private static String extractContactDetails(Cursor cursor, String displayName, List<String> numbers, List<ContactAddress> addresses, List<String> emails) {
        String mimetype = ContactUtils.getStringFromColumn(cursor, ContactsContract.Contacts.Data.MIMETYPE);
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String rawphone_value = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);

            numbers.add(rawphone_value);
        } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
            final String emailAddress = ContactUtils.getStringFromColumn(cursor, strategy.columnEmailAddress());

            emails.add(emailAddress);
        } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            final String data = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);

            // Example: with "Ann" passed in, a row holding "Ann Lee" replaces it, while a row
            // holding "Bo" keeps "Ann".
            if (!TextUtils.isEmpty(data) && data.length() > displayName.length()) {
                displayName = String.valueOf(data);
            }
        } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {

            final String street = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
            final String postcode = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
            final String city = ContactUtils.getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);

            // The address is rebuilt from its parts; the stored formatted address is not read.
            addresses.add(ContactAddress.Builder.getBuilder().street(street).zip(postcode).city(city).build());

        }
        return displayName;
    }

    /**
     * Merges each lookup key's list into one ContactDetails. Entries are removed from the input
     * map through the iterator as they are processed, so the map passed in is empty afterwards.
     */
    private static Map<String, ContactDetails> mergeContactDetails(Map<String, List<ContactDetails>> contactLookupMap) {
        Map<String, ContactDetails> contactLookupDetailsMap = new HashMap<String, ContactDetails>();
        for (Iterator<Map.Entry<String, List<ContactDetails>>> iterator = contactLookupMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, List<ContactDetails>> entry = iterator.next();
            ContactDetails contactDetails = mergeContactDetails(entry.getValue());
            contactLookupDetailsMap.put(entry.getKey(), contactDetails);
            iterator.remove();
        }
        return contactLookupDetailsMap;
    }

    /**
     * Same merge rules as getContactDetails: first raw id, strictly longest non-empty name, and
     * all numbers, addresses and emails concatenated. Numbers stay PhoneNumber objects and go to
     * phoneNumbers(...). An empty list yields a null raw id, a name of "" and empty lists.
     */
    private static ContactDetails mergeContactDetails(List<ContactDetails> contactDetailsList) {
        String displayName = "";
        List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        List<ContactAddress> addresses = new ArrayList<ContactAddress>();
        List<String> emails = new ArrayList<String>();

        Long rawId = null;
        for (ContactDetails contactDetails : contactDetailsList) {

            if (rawId == null) {
                rawId = contactDetails.getRawId();
            }
            final String name = contactDetails.getDisplayName();
            if (!TextUtils.isEmpty(name) && name.length() > displayName.length()) {
                displayName = name;
            }
            numbers.addAll(contactDetails.getNumbers());
            addresses.addAll(contactDetails.getAddresses());
            emails.addAll(contactDetails.getEmails());
        }
        return ContactDetails.Builder.getBuilder().rawId(rawId).displayName(displayName).emails(emails).phoneNumbers(numbers).addresses(addresses).build();
    }

    /**
     * Builds an Insert intent for the system contact editor, adding a name only when non-empty and
     * number, email and address extras only when their lists are non-null.
     */
    public static Intent createContactIntent(ContactDetails contactDetails) {
        Intent addContactIntent = new Intent(Intents.Insert.ACTION);
        addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        addContactIntent.putExtra("finishActivityOnSaveCompleted", true);

        if (!TextUtils.isEmpty(contactDetails.getDisplayName())) {
            addContactIntent.putExtra(Intents.Insert.NAME, contactDetails.getDisplayName());
        }
        if (contactDetails.getNumbers() != null) {
            addContactIntentPhoneExtras(addContactIntent, contactDetails.getNumbers());
        }
        if (contactDetails.getEmails() != null) {
            addContactIntentEmailExtras(addContactIntent, contactDetails.getEmails());
        }
        if (contactDetails.getAddresses() != null && !contactDetails.getAddresses().isEmpty()) {
            addContactIntentAddressExtras(contactDetails, addContactIntent);
        }
        return addContactIntent;
    }

    private static void addContactIntentAddressExtras(ContactDetails contactDetails, Intent addContactIntent) {
        // From API 11 every address goes in as ContentValues rows; on older versions only the
        // first address is sent, as plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addContactAddressAdvanced(contactDetails, addContactIntent);
        } else {
            addContactAddressSimple(contactDetails, addContactIntent);
        }
    }

    /**
     * Fills at most three number slots, in list order. Extra numbers are ignored, and a null entry
     * leaves its slot empty instead of moving later numbers up. The type is mobile when
     * isMobileNumber() is true and other otherwise.
     */
    private static void addContactIntentPhoneExtras(Intent addContactIntent, List<PhoneNumber> numbers) {
        String[] phoneExtaKeys = {Intents.Insert.PHONE, Intents.Insert.SECONDARY_PHONE, Intents.Insert.TERTIARY_PHONE};
        String[] phoneExtaTypeKeys = {Intents.Insert.PHONE_TYPE, Intents.Insert.SECONDARY_PHONE_TYPE, Intents.Insert.TERTIARY_PHONE_TYPE};

        // Both key arrays hold three entries, so this limit is three.
        int maxNumbers = Math.min(phoneExtaKeys.length, phoneExtaTypeKeys.length);
        for (int i = 0; i < maxNumbers; i++) {
            if (numbers.size() > i) {
                PhoneNumber number = numbers.get(i);
                if (number != null) {
                    addContactIntent.putExtra(phoneExtaKeys[i], number.getFullNumber());
                    final int type = number.isMobileNumber() ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                    addContactIntent.putExtra(phoneExtaTypeKeys[i], type);
                }
            }
        }
    }

    /**
     * Fills at most three email slots in list order, each typed as other; extra emails are ignored
     * and null entries leave their slot empty.
     */
    private static void addContactIntentEmailExtras(Intent addContactIntent, List<String> emails) {
        String[] emailExtaKeys = {Intents.Insert.EMAIL, Intents.Insert.SECONDARY_EMAIL, Intents.Insert.TERTIARY_EMAIL};
        String[] emailExtaTypeKeys = {Intents.Insert.EMAIL_TYPE, Intents.Insert.SECONDARY_EMAIL_TYPE, Intents.Insert.TERTIARY_EMAIL_TYPE};

        int maxEmailAddresses = Math.min(emailExtaKeys.length, emailExtaTypeKeys.length);
        for (int i = 0; i < maxEmailAddresses; i++) {
            if (emails.size() > i) {
                final String email = emails.get(i);
                if (email != null) {
                    addContactIntent.putExtra(emailExtaKeys[i], email);
                    addContactIntent.putExtra(emailExtaTypeKeys[i], ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                }
            }
        }
    }

    /**
     * Annotated for API 11 and reached only through addContactIntentAddressExtras on API 11 or
     * higher. Adds one ContentValues row per non-null address under the DATA extra, built by
     * createContentValuesForAddress so each row carries its MIME type and the formatted address.
     */
    @TargetApi(11)
    private static void addContactAddressAdvanced(ContactDetails contactDetails, Intent addContactIntent) {
        ArrayList<ContentValues> addressValueList = new ArrayList<ContentValues>();
        for (ContactAddress address : contactDetails.getAddresses()) {
            if (address != null) {
                addressValueList.add(createContentValuesForAddress(address));
            }
        }

        addContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, addressValueList);
    }

    /**
     * Sends only the first address, as its full address text with type other, and sends nothing
     * when that address is null or its text is empty.
     */
    private static void addContactAddressSimple(ContactDetails contactDetails, Intent addContactIntent) {
        if (contactDetails.getAddresses() != null && !contactDetails.getAddresses().isEmpty()) {
            final ContactAddress contactAddress = contactDetails.getAddresses().get(0);
            if (contactAddress != null && !TextUtils.isEmpty(contactAddress.getFullAddress())) {
                addContactIntent.putExtra(Intents.Insert.POSTAL, contactAddress.getFullAddress());
                addContactIntent.putExtra(Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            }
        }
    }
}
