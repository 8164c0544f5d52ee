/*
 * Reads and writes the Android contacts provider through ContentResolver queries and batched
 * ContentProviderOperations. Lookups by phone number cut each long number down to its last eight
 * characters. They build an escaped LIKE suffix selection over the phone column for the running
 * platform version, then map each matching row back to the caller's original number. Detail reads
 * gather every raw contact behind a lookup key and merge their names, numbers, emails and
 * addresses. Writes either insert a new raw contact or pick the existing raw contact with the
 * longest display name, then insert only the data rows it does not already hold.
 */
package com.tortevio.aquarius.utils.contact;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.PhoneNumber;
import com.tortevio.aquarius.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactUtils {

    /**
     * Numbers longer than this are matched by their last 8 characters only, so "+41791234567" is
     * also looked up as "91234567". That suffix then matches stored copies of the number with any
     * prefix.
     */
    private static final int PHONE_NUMBER_NO_PREFIX_LENGTH = 8;

    /**
     * Picked once, when the class loads, from the running SDK version. Every column name that
     * differs between platform versions (raw phone number, email address, primary display name) is
     * read through it.
     */
    private static final ContactUtilsConstantsStrategy.Constants strategy =
            ContactUtilsConstantsStrategy.getInstance();

    private static final String ORDER_BY_DISPLAY_NAME_ASC = "display_name ASC";

    /**
     * Returns a map from each given number to a contact whose stored number ends with that number
     * or with its 8-character suffix. Given numbers with no matching row are absent from the map.
     * An empty set returns at once, before an empty selector string could be built and passed to
     * the query.
     */
    public static Map<String, Contact> getContacts(
            final Context context, final Set<String> originalNumbers) {
        if (originalNumbers.isEmpty()) {
            return Collections.emptyMap();
        }
        // The keys hold both the full and the trimmed form of each number, and the selector
        // matches stored numbers ending with any key.
        final Map<String, String> limitedToOriginalNumbers =
                mapLimitedLengthNumberToOriginalNumber(originalNumbers);

        final String[] contactProjection = createContactProjection();
        final String contactSelector = createContactSelector(limitedToOriginalNumbers.keySet());

        return queryContacts(context, limitedToOriginalNumbers, contactProjection, contactSelector);
    }

    /**
     * Returns the ids of contacts that have a phone row whose display name contains fullName or
     * whose number ends with the last 8 characters of number. Either argument may be null or
     * empty, which drops its clause from the selection.
     */
    public static Set<Long> findContacts(
            final Context context, final String fullName, final String number) {
        final String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        // "0041791234567" is cut to "91234567". A null number, or one of 8 characters or fewer,
        // passes through unchanged.
        final String query = number != null && number.length() > PHONE_NUMBER_NO_PREFIX_LENGTH ?
                number.substring(number.length() - PHONE_NUMBER_NO_PREFIX_LENGTH, number.length()) :
                number;

        final String selection = createFindContactsSelection(fullName, query);
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                null,
                null);

        // A contact with several matching phone rows yields its id only once, because the ids are
        // collected in a set.
        return readContactIds(cursor, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
    }

    /**
     * Drains and closes the cursor. A null cursor from the provider gives an empty set rather than
     * an exception.
     */
    private static Set<Long> readContactIds(final Cursor cursor, final String contactIdColumn) {
        final Set<Long> contactIds = new HashSet<Long>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final Long contactId = getLongFromColumn(cursor, contactIdColumn);
                    contactIds.add(contactId);
                }
            } finally {
                cursor.close();
            }
        }
        return contactIds;
    }

    /**
     * @return first encountered displayName or null if none
     */
    public static String getDisplayName(final Context context, final long contactId) {
        // Appending the id to the Contacts URI addresses exactly one contact, so only the first
        // row is read. The finally block closes the cursor even on the early return.
        final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        final String[] projection = {ContactsContract.Contacts.DISPLAY_NAME};
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(contactUri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return getStringFromColumn(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The column must be part of the cursor's projection, because the index is looked up by name
     * on every call.
     */
    private static String getStringFromColumn(final Cursor cursor, final String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getString(columnIndex);
    }

    private static int getIntFromColumn(final Cursor cursor, final String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getInt(columnIndex);
    }

    private static long getLongFromColumn(final Cursor cursor, final String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getLong(columnIndex);
    }

    /**
     * Returns the raw phone column of every phone row whose lookup key matches. String.valueOf
     * turns a null key into the text "null" before escaping, so the query is still built.
     */
    public static List<String> getPhoneNumbers(final Context context, final String lookupKey) {
        final String column = strategy.columnRawPhoneNumber();
        final String[] projection = {column};
        final String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " LIKE "
                + DatabaseUtils.sqlEscapeString(String.valueOf(lookupKey));
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                null,
                null);
        return readPhoneNumbers(cursor);
    }

    /**
     * Keeps duplicates and the provider's row order, and closes the cursor once all rows are read.
     */
    private static List<String> readPhoneNumbers(final Cursor cursor) {
        final List<String> numbers = new ArrayList<String>();
        final String column = strategy.columnRawPhoneNumber();
        try {
            while (cursor.moveToNext()) {
                final String number = getStringFromColumn(cursor, column);
                numbers.add(number);
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }

    /**
     * Merges every raw contact behind the lookup key. Numbers, emails and addresses are
     * concatenated, so duplicates across raw contacts are kept. The display name is the longest
     * non-null one: "Ann" and "Ann Lee" give "Ann Lee". Each PhoneNumber is turned back into its
     * full-number string for the builder.
     */
    public static ContactDetails getContactDetails(final Context context, final String lookupKey) {
        final List<String> numbers = new ArrayList<String>();
        final List<String> emails = new ArrayList<String>();
        final List<ContactAddress> addresses = new ArrayList<ContactAddress>();
        String displayName = null;
        final List<ContactDetails> contactDetailsList = getContactDetailsList(context, lookupKey);
        for (ContactDetails contactDetails : contactDetailsList) {
            for (PhoneNumber phoneNumber : contactDetails.getNumbers()) {
                numbers.add(phoneNumber.getFullNumber());
            }
            if (contactDetails.getEmails() != null) {
                emails.addAll(contactDetails.getEmails());
            }
            if (contactDetails.getAddresses() != null) {
                addresses.addAll(contactDetails.getAddresses());
            }
            // Only a strictly longer name replaces the current one, so on a tie the first raw
            // contact read wins.
            if (contactDetails.getDisplayName() != null && (displayName == null || contactDetails.getDisplayName().length() > displayName.length())) {
                displayName = contactDetails.getDisplayName();
            }
        }
        return ContactDetails.Builder.getBuilder()
                .displayName(displayName)
                .emails(emails)
                .addresses(addresses)
                .numbers(numbers)
                .build();
    }

    /**
     * One raw contact can have several phone rows under the same lookup key, so the id set makes
     * sure its data is read only once. The query runs on the phone table, so raw contacts without
     * any phone row are not found.
     */
    private static List<ContactDetails> getContactDetailsList(final Context context, final String lookupKey) {
        final Cursor cursor = createRawContactsLookupCursor(context, lookupKey);
        final List<ContactDetails> contactDetailsList = new ArrayList<ContactDetails>();
        final Set<Long> rawContactIds = new HashSet<Long>();
        try {
            while (cursor.moveToNext()) {
                final Long rawContactId = getLongFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
                if (rawContactIds.add(rawContactId)) {
                    final ContactDetails contactDetails = ContactUtils.getContactDetailsForRawContact(context, rawContactId);
                    contactDetailsList.add(contactDetails);
                }
            }
        } finally {
            cursor.close();
        }
        return contactDetailsList;
    }

    /**
     * Returns an open cursor over phone rows; the caller must close it.
     */
    private static Cursor createRawContactsLookupCursor(final Context context, final String lookupKey) {
        final String[] projection = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
        final String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " LIKE "
                + DatabaseUtils.sqlEscapeString(String.valueOf(lookupKey));
        final ContentResolver resolver = context.getContentResolver();
        return resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                null,
                null);
    }

    /**
     * A null account inserts a raw contact with no account type or name.
     */
    public static void createLocalContact(final Context context, final ContactDetails contactDetails) {
        createContact(context, contactDetails, null);
    }

    /**
     * Runs in two steps. First it inserts an empty raw contact to obtain its id, then it sends one
     * batch of data inserts with no old details, so every non-empty field is written. The raw
     * contact insert runs on its own before the batch, so the row exists even when the batch
     * fails.
     */
    public static void createContact(final Context context,
                                     final ContactDetails contactDetails,
                                     final Account account) {
        final ContentValues accountDetails = new ContentValues();
        if (account != null) {
            accountDetails.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
            accountDetails.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri rawUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, accountDetails);
        // parseId reads the new raw contact's id from the end of the URI that the insert returns.
        final long rawContactId = ContentUris.parseId(rawUri);
        updateRawContact(context, rawContactId, contactDetails, null);
    }

    /**
     * Of all raw contacts linked to the contact, picks the one with the longest primary display
     * name. It reads that raw contact's current data and adds only the items it lacks. It throws
     * IllegalArgumentException when no linked raw contact has a non-empty name.
     */
    public static void updateContact(final Context context,
                                     final long contactId,
                                     final ContactDetails newContactDetails) {
        final String displayNameColumn = strategy.columnDisplayNamePrimary();
        final String[] projection = {ContactsContract.RawContacts._ID, displayNameColumn};
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                projection,
                ContactsContract.RawContacts.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);
        // Null marks "no raw contact chosen yet"; the id is read as an int.
        Integer rawContactId = null;
        String currentDisplayName = "";
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final String displayName = getStringFromColumn(cursor, displayNameColumn);
                    // The best name starts as "" and must be strictly beaten, so null or empty
                    // names are never chosen and the first of equally long names is kept.
                    if (displayName != null && displayName.length() > currentDisplayName.length()) {
                        currentDisplayName = displayName;
                        rawContactId = getIntFromColumn(cursor, ContactsContract.RawContacts._ID);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        if (rawContactId == null) {
            throw new IllegalArgumentException("No raw contact found for contact id: " + contactId);
        }

        final ContactDetails currentDetails = getContactDetailsForRawContact(context, rawContactId);
        updateRawContact(context, rawContactId, newContactDetails, currentDetails);
    }

    /**
     * Builds an insert-only batch: nothing is deleted or replaced. With oldDetails null, every
     * non-empty field is inserted. With old details, a name is added only when it is longer than
     * the stored one, and numbers, emails and addresses only when the old lists do not contain
     * them by equality.
     */
    private static void updateRawContact(final Context context,
                                         final long rawContactId,
                                         final ContactDetails newDetails,
                                         final ContactDetails oldDetails) {
        final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // If the old name is "Ann Lee", a new name "Ann" is skipped. A new name "Ann Marie Lee"
        // adds another name row next to the existing one. Old details built by
        // getContactDetailsForRawContact always carry a non-null name.
        if (!TextUtils.isEmpty(newDetails.getDisplayName())
                && (oldDetails == null || newDetails.getDisplayName().length() > oldDetails.getDisplayName().length())) {
            contentProviderOperations.add(getInsertNameOperation(rawContactId, newDetails.getDisplayName()));
        }
        for (PhoneNumber number : newDetails.getNumbers()) {
            if (!TextUtils.isEmpty(number.getFullNumber())
                    && (oldDetails == null || !oldDetails.getNumbers().contains(number))) {
                final ContentProviderOperation insertPhoneNumberOperation = getInsertPhoneNumberOperation(rawContactId, number);
                contentProviderOperations.add(insertPhoneNumberOperation);
            }
        }
        // A null email list on the new details is skipped.
        if (newDetails.getEmails() != null) {
            for (String email : newDetails.getEmails()) {
                if (!TextUtils.isEmpty(email)
                        && (oldDetails == null || !oldDetails.getEmails().contains(email))) {
                    contentProviderOperations.add(getInsertEmailOperation(rawContactId, email));
                }
            }
        }
        for (ContactAddress address : newDetails.getAddresses()) {
            if (!TextUtils.isEmpty(address.getFullAddress())
                    && (oldDetails == null || !oldDetails.getAddresses().contains(address))) {
                contentProviderOperations.add(getInsertAddressOperation(rawContactId, address));
            }
        }
        // All inserts go to the provider in a single applyBatch call, even when the list is empty.
        applyContactContentBatch(context, contentProviderOperations);
    }

    //Contact details available are displayName, emails, phone numbers and addresses
    private static ContactDetails getContactDetailsForRawContact(final Context context, final long rawContactId) {
        // Reads every data row of the raw contact with all columns, then sorts the rows by MIME
        // type into name, phone, email and postal details. Other kinds of rows are ignored.
        final String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ?";
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                new String[]{String.valueOf(rawContactId)},
                null);

        // Starting from "" means the result never holds a null name; the longest non-empty
        // structured name wins.
        String displayName = "";
        List<String> phoneNumbers = new ArrayList<String>();
        List<ContactAddress> addresses = new ArrayList<ContactAddress>();
        List<String> emails = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                final String mimeType = getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.MIMETYPE);
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    final String number = getStringFromColumn(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneNumbers.add(number);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    final String address = getStringFromColumn(cursor, strategy.columnEmailAddress());
                    emails.add(address);
                } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    final String name = getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
                    if (!TextUtils.isEmpty(name) && name.length() > displayName.length()) {
                        displayName = name;
                    }
                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Only street, postcode and city are read. These fields are what
                    // updateRawContact compares new addresses against.
                    final String street = getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                    final String zip = getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                    final String city = getStringFromColumn(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                    final ContactAddress contactAddress = ContactAddress.Builder.getBuilder()
                            .street(street)
                            .zip(zip)
                            .city(city)
                            .build();
                    addresses.add(contactAddress);
                }
            }
        } finally {
            cursor.close();
        }
        return ContactDetails.Builder.getBuilder()
                .displayName(displayName)
                .emails(emails)
                .numbers(phoneNumbers)
                .addresses(addresses)
                .build();
    }

    /**
     * OperationApplicationException and RemoteException are printed and swallowed, so callers get
     * no sign that the batch failed.
     */
    private static void applyContactContentBatch(final Context context,
                                                 final ArrayList<ContentProviderOperation> operations) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (OperationApplicationException oae) {
            oae.printStackTrace();
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * The formatted address is always written. Street, postcode and city are written only when
     * non-empty. Phone.RAW_CONTACT_ID, Email.RAW_CONTACT_ID and Data.RAW_CONTACT_ID all name the
     * same data column.
     */
    private static ContentProviderOperation getInsertAddressOperation(final Long rawContactId,
                                                                      final ContactAddress address) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.getFullAddress());
        if (!TextUtils.isEmpty(address.getStreet())) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet());
        }
        if (!TextUtils.isEmpty(address.getZip())) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getZip());
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity());
        }
        contentValues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
        // Every insert targets the generic Data URI; the MIME type value decides which kind of row
        // the provider creates.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(contentValues)
                .build();
    }

    private static ContentProviderOperation getInsertEmailOperation(final Long rawContactId,
                                                                    final String email) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        contentValues.put(strategy.columnEmailAddress(), email);
        contentValues.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(contentValues)
                .build();
    }

    private static ContentProviderOperation getInsertNameOperation(final Long rawContactId,
                                                                   final String displayName) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
        contentValues.put(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(contentValues)
                .build();
    }

    private static ContentProviderOperation getInsertPhoneNumberOperation(final Long rawContactId,
                                                                          final PhoneNumber phoneNumber) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.getNumber());
        // A type of 0 is stored as a mobile number; any other value is stored as "other".
        contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneNumber.getType() == 0 ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
        contentValues.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId);
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(contentValues)
                .build();
    }

    /**
     * Warning SQL injection! Warning be careful with editing!
     *
     * @return formatted query parameter builder, e.g. "display_name LIKE query OR data1 LIKE query" where query is escaped SQL string
     */
    private static String createFindContactsSelection(final String fullName, final String number) {
        // With both arguments empty, the result is an empty string.
        final StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(fullName)) {
            selection.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME).append(" LIKE ");
            // The name gets wildcards on both sides, so it matches anywhere in the display name.
            // Escaping wraps the whole pattern, wildcards included, in one quoted literal.
            DatabaseUtils.appendEscapedSQLString(selection, "%" + fullName + "%");
        }
        if (!TextUtils.isEmpty(number)) {
            // " OR " is added only when a name clause already precedes the number clause.
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" LIKE ");
            // Only a leading wildcard is used, so the clause matches stored numbers ending with
            // the given digits, for example "91234567" against "+41791234567".
            DatabaseUtils.appendEscapedSQLString(selection, "%" + number);
        }
        return selection.toString();
    }

    /**
     * Limit length of all numbers used since incoming numbers can have different length
     */
    private static Map<String, String> mapLimitedLengthNumberToOriginalNumber(final Set<String> originalNumbers) {
        final Map<String, String> numbers = new HashMap<String, String>();
        for (String originalNumber : originalNumbers) {
            if (originalNumber.length() > PHONE_NUMBER_NO_PREFIX_LENGTH) {
                // Each long number adds two keys: its 8-character suffix and itself. If two
                // originals share the same suffix, the one iterated later overwrites the suffix
                // entry. Shorter numbers add only themselves.
                numbers.put(originalNumber.substring(originalNumber.length() - PHONE_NUMBER_NO_PREFIX_LENGTH, originalNumber.length()), originalNumber);
            }
            numbers.put(originalNumber, originalNumber);
        }
        return numbers;
    }

    /**
     * The columns that createContactInfo reads on the number-lookup path.
     */
    private static String[] createContactProjection() {
        return new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                strategy.columnRawPhoneNumber()};
    }

    /**
     * A null cursor gives an empty map. Otherwise the cursor is closed in the finally block after
     * createContacts has consumed it.
     */
    private static Map<String, Contact> queryContacts(final Context context,
                                                      final Map<String, String> limitedToOriginalNumbers,
                                                      final String[] contactProjection,
                                                      final String contactSelector) {
        final Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                contactProjection,
                contactSelector,
                null,
                null);
        if (phoneCursor != null) {
            try {
                return createContacts(limitedToOriginalNumbers, phoneCursor);
            } finally {
                phoneCursor.close();
            }
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * There is one entry per original number, and a later matching row for the same original
     * overwrites an earlier one. A row that maps to no original is stored under the null key.
     */
    private static Map<String, Contact> createContacts(final Map<String, String> limitedToOriginalNumbers,
                                                       final Cursor phoneCursor) {
        final Map<String, Contact> result = new HashMap<String, Contact>();
        while (phoneCursor.moveToNext()) {
            final Contact contactInfo = createContactInfo(phoneCursor);
            final String orginalNumber = findOriginalNumber(limitedToOriginalNumbers, contactInfo.getNumber());
            result.put(orginalNumber, contactInfo);
        }
        return result;
    }

    /**
     * Tries an exact key first, then the first key, in HashMap order, that the stored number ends
     * with. With key "91234567" mapped to "+41791234567", the stored number "0791234567" returns
     * "+41791234567". A null number returns null without scanning.
     */
    private static String findOriginalNumber(final Map<String, String> limitedToOriginalNumbers,
                                             final String number) {
        final String exact = limitedToOriginalNumbers.get(number);
        if (exact != null || number == null) {
            return exact;
        }
        for (Map.Entry<String, String> entry : limitedToOriginalNumbers.entrySet()) {
            if (number.endsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    //match stored numbers ending with any of the given numbers, since stored numbers can have different prefixes
    private static String createContactSelector(final Set<String> numbers) {
        final StringBuilder selector = new StringBuilder();
        for (Iterator<String> iterator = numbers.iterator(); iterator.hasNext(); ) {
            final String number = iterator.next();
            selector.append(strategy.columnRawPhoneNumber())
                    .append(" LIKE ");
            // Each number gets only a leading wildcard inside an escaped literal, and the clauses
            // are joined with OR. An empty set gives an empty string.
            DatabaseUtils.appendEscapedSQLString(selector, "%" + number);
            if (iterator.hasNext()) {
                selector.append(" OR ");
            }
        }
        return selector.toString();
    }

    /**
     * Prefers the raw phone column and falls back to the NUMBER column when StringUtils.isEmpty
     * reports the raw value empty.
     */
    private static Contact createContactInfo(final Cursor phoneCursor) {
        final Contact.Builder builder = Contact.Builder.getBuilder();
        final String displayName = getStringFromColumn(phoneCursor, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        final String lookupKey = getStringFromColumn(phoneCursor, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
        String number = getStringFromColumn(phoneCursor, strategy.columnRawPhoneNumber());
        if (StringUtils.isEmpty(number)) {
            number = getStringFromColumn(phoneCursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
        }
        return builder.displayName(displayName).lookupKey(lookupKey).number(number).build();
    }

    /**
     * Returns phone rows in display-name order, reduced to one contact per lookup key.
     */
    public static List<Contact> searchContacts(final String query, final Context context) {
        final Cursor phoneCursor = createSearchCursor(query, context);
        final ArrayList<Contact> contacts = new ArrayList<Contact>();
        try {
            while (phoneCursor.moveToNext()) {
                final Contact contactInfo = createContactInfo(phoneCursor);
                contacts.add(contactInfo);
            }
        } finally {
            phoneCursor.close();
        }

        return groupContactsByKey(contacts);
    }

    /**
     * We only need contact info so that we don't open the same contact and don't care if number is primary or not
     */
    private static List<Contact> groupContactsByKey(final ArrayList<Contact> contacts) {
        final LinkedHashMap<String, Contact> contactHashMap = new LinkedHashMap<String, Contact>();
        for (Contact contact : contacts) {
            // The first row per lookup key is kept unless its number is empty; in that case the
            // next row with that key replaces it. A LinkedHashMap keeps the first insertion order
            // even when a value is replaced, so the display-name sort survives.
            if (contactHashMap.containsKey(contact.getLookupKey())) {
                final Contact currentContact = contactHashMap.get(contact.getLookupKey());
                if (TextUtils.isEmpty(currentContact.getNumber())) {
                    contactHashMap.put(contact.getLookupKey(), contact);
                }
            } else {
                contactHashMap.put(contact.getLookupKey(), contact);
            }
        }
        return new ArrayList<Contact>(contactHashMap.values());
    }

    /**
     * Warning SQL injection! Be careful with editing!
     *
     * @return query result with attributes:
     * - display name
     * - raw phone number field (depends on platform version)
     * - default phone number field
     * - lookup key
     */
    private static Cursor createSearchCursor(final String query, final Context context) {
        final Cursor phoneCursor;
        final String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                strategy.columnRawPhoneNumber(),
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
        };

        final StringBuilder selection = new StringBuilder();
        // A null or empty query selects all phone rows, still sorted by display name.
        if (!TextUtils.isEmpty(query)) {
            selection.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    .append(" LIKE ");
            DatabaseUtils.appendEscapedSQLString(selection, "%" + query + "%");
            phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    selection.toString(),
                    null,
                    ORDER_BY_DISPLAY_NAME_ASC);
        } else {
            phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    null,
                    ORDER_BY_DISPLAY_NAME_ASC);
        }
        return phoneCursor;
    }
}
