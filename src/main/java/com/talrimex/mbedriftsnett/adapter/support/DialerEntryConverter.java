/*
 * Turns a dialer list entry back into a richer domain object, chosen by the entry's type. Local
 * contacts become Contact objects built only from the entry's own fields. Call log, dialer call
 * log and favorite entries are reloaded by typeId from their own database and marshalled into a
 * NumberEntry. The two public methods accept separate sets of types, and calling either with the
 * other's type throws IllegalArgumentException.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import android.content.Context;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.talrimex.mbedriftsnett.callog.CallLogDatabase;
import com.talrimex.mbedriftsnett.callog.DialerCallLogDatabase;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntryType;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.marshalling.NumberEntryMarshaller;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;

public class DialerEntryConverter {

    /**
     * Converts a DialerEntry to Contact object. The entry must of type LocalContact
     *
     * @throws IllegalArgumentException if the entry type is not LocalContact
     */
    public static Contact getContact(DialerEntry entry) {
        if (entry.type != DialerEntryType.LocalContact) {
            throw new IllegalArgumentException("For type LocalContact only. For type CallLog or Favorite use getNumberEntryItem");
        }

        Contact.Builder contactBuildItem = Contact.Builder.getBuilder();
        // For LocalContact entries, typeId is used as the contact lookup key.
        contactBuildItem.lookupKey(entry.typeId);
        contactBuildItem.displayName(entry.displayName);

        // The number is set only when the entry has a phone number. Otherwise the built Contact
        // carries just the lookup key and display name.
        if (entry.getPhoneNumber() != null) {
            contactBuildItem.number(entry.getPhoneNumber().getFullNumber());
        }

        return contactBuildItem.build();
    }

    /**
     * Accepts only CallLog, DialerCallLog and FavoriteEntry entries. LocalContact and any other
     * type are rejected before any database is opened.
     */
    public static NumberEntry getNumberEntryItem(Context context, DialerEntry dialerEntryItem) {
        if (dialerEntryItem.type != DialerEntryType.CallLog
                && dialerEntryItem.type != DialerEntryType.FavoriteEntry
                && dialerEntryItem.type != DialerEntryType.DialerCallLog) {

            throw new IllegalArgumentException("For type CallLog or FavoriteEntry only. For type Local, use getContact(DialerEntry entry)");
        }

        // Each type reads from a different store, and a new database object is created on every
        // call. For example, a FavoriteEntry is resolved through getFavoriteById using its typeId.
        if (dialerEntryItem.type == DialerEntryType.CallLog) {
            return NumberEntryMarshaller.toNumberEntry(new CallLogDatabase(context).get(dialerEntryItem.typeId));
        }
        else if (dialerEntryItem.type == DialerEntryType.DialerCallLog) {
            return NumberEntryMarshaller.toNumberEntry(new DialerCallLogDatabase(context).get(dialerEntryItem.typeId));
        }
        else {
            return NumberEntryMarshaller.toNumberEntry(new FavoritesDatabase(context).getFavoriteById(dialerEntryItem.typeId));
        }
    }
}
