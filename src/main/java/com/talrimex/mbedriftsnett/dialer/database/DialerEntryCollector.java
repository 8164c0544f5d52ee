/*
 * Merges the dialer call log, local contacts and favorites into one list of dialer entries and
 * gives each entry a keypad lookup key. Call log and contact entries go through a map keyed on the
 * display-format phone number, so a later source replaces an earlier one with the same number.
 * Favorites are deduplicated only among themselves and are added straight to the list. Entries
 * whose phone number is missing or hidden are dropped. collectEntries creates the shared list and
 * map, so the sync methods need both fields to be set first.
 */
package com.talrimex.mbedriftsnett.dialer.database;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.talrimex.mbedriftsnett.callog.DialerCallLogDatabase;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntryType;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DialerEntryCollector {

    List<DialerEntry> dialerEntries;
    private final Context context;
    private Map<String, DialerEntry> uniqueEntries;

    public DialerEntryCollector(Context context) {
        this.context = context;
    }

    /**
     * Each call starts from fresh collections, so entries from earlier runs do not accumulate.
     */
    public List<DialerEntry> collectEntries() {

        dialerEntries = new ArrayList<DialerEntry>();
        uniqueEntries = new HashMap<String, DialerEntry>();

        collectFromSources();
        // Lookup keys are built last, after every source has been merged, so favorites and map
        // entries alike get one.
        buildLookupStrings();

        return dialerEntries;
    }

    private void buildLookupStrings() {
        for (DialerEntry dialerEntry : dialerEntries) {
            dialerEntry.lookupKey = DialerEntryLookupKeyCreator.create(dialerEntry);
        }
    }

    private void collectFromSources() {
        List<Contact> contacts;
        List<FavoriteEntry> favorites;

        // Without a context each source is an empty list, so the result is empty rather than a
        // failure.
        List<CallLogEntry> dialerCallLog = context != null ? new DialerCallLogDatabase(context).getDialerCallLog() : new ArrayList<CallLogEntry>();

        contacts = context != null ? ContactUtils.searchContacts(null, context) : new ArrayList<Contact>();
        favorites = context != null ? new FavoritesDatabase(context).getAllFavorites() : new ArrayList<FavoriteEntry>();

        syncEntries(contacts, dialerCallLog, favorites);
        // The map's values are appended after syncFavorites has already added favorites. Favorites
        // therefore come first, and the rest follow in HashMap order, which is unspecified.
        for (Map.Entry<String, DialerEntry> entry : uniqueEntries.entrySet()) {
            DialerEntry dialerEntry = entry.getValue();
            dialerEntries.add(dialerEntry);
        }
    }

    /**
     * Order matters here: a contact with the same display-format number as a call log entry
     * overwrites that entry in the map.
     */
    void syncEntries(List<Contact> contacts, List<CallLogEntry> calllog, List<FavoriteEntry> favorites) {
        syncCallLog(calllog);
        syncContacts(contacts);
        syncFavorites(favorites);
    }

    void syncCallLog(List<CallLogEntry> calllog) {
        for (CallLogEntry callLogEntry : calllog) {
            DialerEntry dialerEntry = new DialerEntry();
            dialerEntry.displayName = callLogEntry.getFullName();

            // When the call log entry has no phone number, number stays unset and the entry is
            // kept only if isValid still accepts it.
            if (callLogEntry.phoneNumber != null) {
                // Calls routed via a queue are skipped
                if (callLogEntry.phoneNumber.isViaQueue()) {
                    continue;
                }
                dialerEntry.number = callLogEntry.phoneNumber.getActualNumber();
            }
            dialerEntry.type = DialerEntryType.DialerCallLog;
            dialerEntry.typeId = callLogEntry.id;
            dialerEntry.contactImage = callLogEntry.imageUrl;
            dialerEntry.corporateImageUrl = callLogEntry.corporateImageUri;
            dialerEntry.aboutMe = callLogEntry.aboutMeText;
            dialerEntry.freeTextStatus = callLogEntry.freeTextStatus;

            putAndReplaceEntry(dialerEntry);
        }
    }

    void syncContacts(List<Contact> contacts) {
        for (Contact contact : contacts) {

            DialerEntry dialerEntry = new DialerEntry();
            dialerEntry.displayName = contact.getDisplayName();
            dialerEntry.number = contact.getNumber();
            dialerEntry.type = DialerEntryType.LocalContact;
            dialerEntry.typeId = contact.getLookupKey();

            // A nameless contact shows its formatted number instead, so sorting and lookup keys
            // still have text to work with.
            if (TextUtils.isEmpty(dialerEntry.displayName)) {
                PhoneNumber phoneNumber = dialerEntry.getPhoneNumber();
                if (phoneNumber != null) {
                    dialerEntry.displayName = phoneNumber.getDisplayFormatWithOptionalIntPrefix();
                }
            }

            putAndReplaceEntry(dialerEntry);

        }
    }

    void syncFavorites(List<FavoriteEntry> allFavorites) {

        // Among favorites that share the same raw number string, only the last one seen is kept. A
        // null number counts as the empty string.
        for (FavoriteEntry favorite : uniqueByNumber(allFavorites)) {

            DialerEntry dialerEntry = new DialerEntry();
            dialerEntry.displayName = favorite.getDisplayName();
            dialerEntry.number = favorite.getNumber();
            dialerEntry.type = DialerEntryType.FavoriteEntry;
            dialerEntry.typeId = String.valueOf(favorite.getPk());
            dialerEntry.contactImage = favorite.getContactImage();
            dialerEntry.corporateImageUrl = favorite.getCorporateContactImage();
            dialerEntry.aboutMe = favorite.getAboutMe();
            dialerEntry.freeTextStatus = favorite.getEntryStatusText();

            // Favorites skip putAndReplaceEntry, so a favorite and a contact or call log entry
            // with the same number both appear.
            if (isValid(dialerEntry)) {
                dialerEntries.add(dialerEntry);
            }
        }

    }

    private Collection<FavoriteEntry> uniqueByNumber(List<FavoriteEntry> allFavorites) {
        Map<String, FavoriteEntry> unique = new HashMap<String, FavoriteEntry>();
        for (FavoriteEntry favoritesEntry : allFavorites) {
            unique.put(favoritesEntry.getNumber() != null ? favoritesEntry.getNumber() : "", favoritesEntry);
        }
        return unique.values();
    }

    private void putAndReplaceEntry(DialerEntry dialerEntry) {

        if (isValid(dialerEntry)) {

            // isValid has already checked that the phone number is non-null. This display format
            // is the key that decides which entries count as duplicates.
            String key = dialerEntry.getPhoneNumber().getDisplayFormat();
            uniqueEntries.put(key, dialerEntry);
        }
    }


    private boolean isValid(DialerEntry dialerEntry) {
        return dialerEntry.getPhoneNumber() != null && !dialerEntry.getPhoneNumber().isHidden();
    }
}
