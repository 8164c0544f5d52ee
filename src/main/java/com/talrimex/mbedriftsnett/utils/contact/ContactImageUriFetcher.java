/*
 * Resolves phone numbers to contact photo URIs through the Android Contacts provider in two
 * queries. PhoneLookup first turns the number into a contact id, then the Data table is searched
 * for that contact's photo row and its PHOTO_URI is parsed. Both populate methods read and write
 * one process-wide static map keyed by the raw number string, creating it on first use;
 * getPhotoUri itself does no caching. Misses are stored as null and the cache is checked with
 * containsKey, so a number without a photo is not queried again. The populate methods return early
 * without READ_CONTACTS.
 */
package com.talrimex.mbedriftsnett.utils.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains helper functions to get the images for given contacts
 */
public class ContactImageUriFetcher {

    /**
     * Nothing here removes entries, so a photo added to a contact later is not seen by the
     * populate methods until the process restarts.
     */
    public static Map<String, Uri> cachedUris;


    /**
     * Requires {@link android.Manifest.permission#READ_CONTACTS} permission.
     * This will use the given list of EntryItemDisplayables to retrieve the contact picture for each.
     * This will use a static cache internally, so each contact will only be queried once unless the process is killed.
     */
    public static List<EntryItemDisplayable> populateEntryItemsWithPicture(final Context context, final List<EntryItemDisplayable> entryItemDisplayables){
        // The map is created before the argument and permission checks, so it exists even when
        // this call returns early.
        if(cachedUris == null){
            cachedUris = new HashMap<>();
        }
        if(context == null || !PermissionHelper.havePermission(context, "android.permission.READ_CONTACTS") || entryItemDisplayables == null){
            // On this early return the input list is handed back untouched. On success the same
            // instance is returned with images set in place.
            return entryItemDisplayables;
        }
        for(EntryItemDisplayable entryItemDisplayable: entryItemDisplayables){
            PhoneNumber phoneNumber = entryItemDisplayable.getPhoneNumber();
            if(phoneNumber != null){
                String number = phoneNumber.getNumber();
                if(!TextUtils.isEmpty(number)) {
                    // Using containsKey rather than a null check tells a cached miss (a null
                    // value) apart from a number never looked up.
                    if (!cachedUris.containsKey(number)) {
                        Uri photoUri = getPhotoUri(context, number);
                        entryItemDisplayable.setContactImage(photoUri);
                        cachedUris.put(number, photoUri);
                    }else{
                        entryItemDisplayable.setContactImage(cachedUris.get(number));
                    }
                }
            }
        }
        return entryItemDisplayables;

    }

    public static void populateAgentsWitchPicture(final Context context, final List<Agent> agents){
        if(cachedUris == null){
            cachedUris = new HashMap<>();
        }
        if(context == null || !PermissionHelper.havePermission(context, "android.permission.READ_CONTACTS") || agents == null){
            return;
        }
        for(Agent agent : agents){
            // This only fills the cache, so later populateEntryItemsWithPicture calls for the same
            // numbers skip the queries; the agents themselves are not changed.
            if(agent.number != null && !TextUtils.isEmpty(agent.number) && !cachedUris.containsKey(agent.number)){
                Uri photoUri = getPhotoUri(context,agent.number);
                cachedUris.put(agent.number, photoUri);
            }

        }
    }

    public static Uri getPhotoUri(Context context, String phoneNumber){
        if(context == null){
            return null;
        }
        long contactId = getContactIDFromNumber(context, phoneNumber);
        // 0 is what getContactIDFromNumber returns for no match or a failed query.
        if(contactId == 0){
            return null;
        }

        Cursor cursor = null;
        Uri uri = null;
        try {
            cursor = createContactCursor(context, contactId);
            if(cursor != null){
                String uriContent = null;
                // Only the first photo row is read.
                if(cursor.moveToFirst()){
                    uriContent = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                }
                if(uriContent != null){
                    uri = android.net.Uri.parse(uriContent);
                }
            }

        } catch (Exception e) {
            Crashlytics.log(android.util.Log.WARN, "ContactImageUriFetcher", "Error wile fetching photo uri: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            try {
                // Closing here releases the cursor on both the success path and the exception
                // path.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                // closing failures are ignored
            }
        }
        return uri;
    }

    /**
     * Fetches the ID of a contact, 0 if none is found. Requires {@link android.Manifest.permission#READ_CONTACTS} permission.
     */
    public static long getContactIDFromNumber(Context context, String contactNumber)
    {
        long contactID = 0;

        if(contactNumber != null) {
            // Encoding keeps characters such as '+', '#' or spaces from breaking the appended path
            // segment.
            String UriContactNumber = Uri.encode(contactNumber);
            try {
                Cursor contactLookupCursor = context.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, UriContactNumber),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

                if (contactLookupCursor != null) {
                    // When several contacts share the number, the loop keeps the id from the last
                    // row.
                    while (contactLookupCursor.moveToNext()) {
                        contactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    }
                    if (!contactLookupCursor.isClosed())
                        contactLookupCursor.close();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                // A failed query is reported and then treated the same as no match.
                return 0;

            }
        }

        return contactID;
    }

    /**
     * Queries the ContentResolver for a contact. This requires {@linkplain android.Manifest.permission#READ_CONTACTS permission}
     *
     * @param context Context to use for {@link android.content.ContentResolver}
     * @param contactId id of the contact
     * @return a cursor for the contact
     */
    private static Cursor createContactCursor(Context context, long contactId) {
        // The selection limits rows to this contact's photo data by MIME type. The id is a long,
        // so concatenating it into the SQL yields a plain number.
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Contacts.PHOTO_URI}, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " +
                ContactsContract.Contacts.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
    }
}
