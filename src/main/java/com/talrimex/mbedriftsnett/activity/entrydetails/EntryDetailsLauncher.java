/*
 * Turns a tapped list item into an intent that opens EntryDetailsActivity. The public
 * launch(Activity, EntryItemDisplayable) checks the item's runtime type, converts it into a
 * parcel, and hands it to a private overload. That overload stores the parcel under one of the
 * package-visible extra keys and starts the activity for a result. A dialer entry with a hidden
 * number shows a toast and opens nothing. The public four-argument overload is the only path that
 * starts the activity without asking for a result.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactParcel;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.DialerEntryConverter;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntryType;
import com.talrimex.mbedriftsnett.domain.DisplayableContact;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class EntryDetailsLauncher {

    /**
     * Request code used by every startActivityForResult call here, so the calling activity's
     * onActivityResult can recognise the details screen returning.
     */
    private static final int ENTRY_DETAILS_REQUEST = 1;

    /**
     * Extra keys are package-private so that EntryDetailsActivity, in the same package, reads back
     * the same constants the launcher writes.
     */
    static final String EXTRA_NUMBER_ENTRY_PARCEL = "EXTRA_NUMBER_ENTRY";
    static final String EXTRA_CONTACT_PARCEL = "EXTRA_CONTACT";
    static final String EXTRA_CALL_LOG_ENTRY_INFO = "EXTRA_CALL_LOG_ENTRY_INFO";
    static final String EXTRA_CALL_TRANSFER_INFO = "EXTRA_CALL_TRANSFER_INFO";
    static final String EXTRA_CORPORATE_CONTACT_IMAGE = "EXTRA_CORPORATE_CONTACT_IMAGE";
    static final String EXTRA_CONTACT_IMAGE = "EXTRA_CONTACT_IMAGE";

    /**
     * Only the first matching branch of the instanceof chain runs, so an item that is several of
     * these types is handled as the earliest one; an item of none of them starts nothing.
     */
    public static void launch(Activity context, EntryItemDisplayable entryItem) {
        if (entryItem instanceof NumberEntry) {
            launch(context, new NumberEntryParcel((NumberEntry) entryItem));
        } else if (entryItem instanceof DisplayableContact) {
            DisplayableContact displayableContact = (DisplayableContact) entryItem;
            launchDisplayableContact(context, new ContactParcel(displayableContact.getContact()), displayableContact.getCorporateContactImage(), displayableContact.getContactImage());
        } else if (entryItem instanceof FavoriteEntry) {
            FavoriteEntry favoriteEntry = (FavoriteEntry) entryItem;
            // A favorite is first turned into a NumberEntry, so it opens in the same number-entry
            // view as a plain NumberEntry.
            launch(context, new NumberEntryParcel(favoriteEntry.createNumberEntry()));
        } else if (entryItem instanceof DialerEntry) {
            DialerEntry dialerEntry = (DialerEntry) entryItem;
            PhoneNumber phoneNumber = dialerEntry.getPhoneNumber();
            // The hidden-number test comes before the type test, so even a local contact with a
            // hidden number only shows the toast.
            if(phoneNumber != null && phoneNumber.isHidden()) {
                onHiddenNumberClick(context);
            } else if(dialerEntry.type == DialerEntryType.LocalContact) {
                Contact contact = DialerEntryConverter.getContact(dialerEntry);
                launch(context, new ContactParcel(contact), dialerEntry.corporateImageUrl, dialerEntry.contactImage);
            } else {
                NumberEntry item = DialerEntryConverter.getNumberEntryItem(context, dialerEntry);
                launch(context, new NumberEntryParcel(item));
            }
        } else if (entryItem instanceof CallTransferEntry) {
            // The call-transfer entry is put into the intent as it is, without being wrapped in a
            // parcel first.
            launch(context, (CallTransferEntry) entryItem);
        }
    }

    private static void onHiddenNumberClick(Context context){
        Toast.makeText(context, context.getResources().getString(R.string.call_log_disabled_item_toast), Toast.LENGTH_SHORT).show();
    }

    private static void launch(Activity activity, CallTransferEntry callTransferEntry) {
        Intent intent = new Intent(activity, EntryDetailsActivity.class);
        intent.putExtra(EXTRA_CALL_TRANSFER_INFO, callTransferEntry);
        activity.startActivityForResult(intent, ENTRY_DETAILS_REQUEST);
    }

    private static void launch(Activity activity, ContactParcel contact, Uri corporateImage, Uri contactImage) {
        Intent intent = new Intent(activity, EntryDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_PARCEL, contact);
        intent.putExtra(EXTRA_CORPORATE_CONTACT_IMAGE, corporateImage);
        intent.putExtra(EXTRA_CONTACT_IMAGE, contactImage);
        activity.startActivityForResult(intent, ENTRY_DETAILS_REQUEST);
    }

    /**
     * Writes the same three extras as the ContactParcel overload above, so both paths open the
     * details screen in the same contact mode.
     */
    private static void launchDisplayableContact(Activity activity, ContactParcel contact, Uri corporateImage, Uri contactImage) {
        Intent intent = new Intent(activity, EntryDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT_PARCEL, contact);
        intent.putExtra(EXTRA_CORPORATE_CONTACT_IMAGE, corporateImage);
        intent.putExtra(EXTRA_CONTACT_IMAGE, contactImage);
        activity.startActivityForResult(intent, ENTRY_DETAILS_REQUEST);
    }

    private static void launch(Activity activity, NumberEntryParcel item) {
        Intent intent = new Intent(activity, EntryDetailsActivity.class);
        intent.putExtra(EXTRA_NUMBER_ENTRY_PARCEL, item);
        activity.startActivityForResult(intent, ENTRY_DETAILS_REQUEST);
    }

    /**
     * Takes a plain Context rather than an Activity, so it cannot request a result; it can send
     * the number entry, the contact and the call-log info together in one intent.
     */
    public static void launch(Context context, NumberEntryParcel numberEntryParcel, ContactParcel contact, CallLogEntryInfo callLogEntryInfo) {
        Intent intent = new Intent(context, EntryDetailsActivity.class);
        intent.putExtra(EXTRA_NUMBER_ENTRY_PARCEL, numberEntryParcel);
        intent.putExtra(EXTRA_CONTACT_PARCEL, contact);
        intent.putExtra(EXTRA_CALL_LOG_ENTRY_INFO, callLogEntryInfo);
        context.startActivity(intent);
    }
}
