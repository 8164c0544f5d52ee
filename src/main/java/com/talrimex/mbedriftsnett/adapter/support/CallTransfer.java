/*
 * Starts a call transfer to the number behind a list item of one of six entry types. doTransfer
 * picks a handler by the object's runtime type. Each handler pulls a name, number and image URIs
 * from its entry and ends in makeTransfer, which hands them, with the activity, to a
 * CallTransferManager built in the constructor. Number, contact and dialer entries that have more
 * than one number first show a selection dialog, and the transfer then runs from the dialog's
 * click handler.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.talrimex.mbedriftsnett.activity.search.ActionItemEntry;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.domain.DisplayableContact;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.calltransfer.CallTransferManager;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class CallTransfer {

    private final Activity activity;
    private final CallTransferManager callTransferManager;

    public CallTransfer(Activity activity, SendSMSPermissionManager permissionsManager) {
        this.activity = activity;
        callTransferManager = new CallTransferManager(activity, permissionsManager);
    }

    public void doTransfer(Object obj) {
        // Checks run in this order and the first matching type wins. Any other object, including
        // null, is ignored.
        if (obj instanceof NumberEntry) {
            transferToNumberEntry((NumberEntry) obj);
        } else if (obj instanceof DisplayableContact) {
            transferToContact(((DisplayableContact) obj).getContact());
        } else if (obj instanceof CallTransferEntry) {
            transferToCallTransferEntry((CallTransferEntry) obj);
        } else if (obj instanceof FavoriteEntry) {
            transferToFavoriteEntry((FavoriteEntry) obj);
        } else if (obj instanceof DialerEntry) {
            transferToDialerEntry((DialerEntry) obj);
        } else if (obj instanceof ActionItemEntry) {
            transferToActionItemEntry((ActionItemEntry) obj);
        }
    }

    private void transferToNumberEntry(NumberEntry numberEntry) {
        // Counts as multiple when both the number and mobileNumber fields are non-null. The dialog
        // then lists the entry's own getPhoneNumberList().
        if (hasMultiplePhoneNumbers(numberEntry)) {
            transferToPreferredNumber(numberEntry.getPhoneNumberList(), numberEntry.getFullName(), numberEntry.getContactImage(), numberEntry.getCorporateContactImage());
        } else if (numberEntry.getPhoneNumber() != null) {
            // With one number, its actual form is transferred. A null phone number does nothing.
            makeTransfer(numberEntry.getPhoneNumber().getActualNumber(), numberEntry.getFullName(), numberEntry.getContactImage(), numberEntry.getCorporateContactImage());
        }
    }

    private boolean hasMultiplePhoneNumbers(NumberEntry numberEntry) {
        return numberEntry.number != null && numberEntry.mobileNumber != null;
    }


    private void transferToContact(Contact contact) {
        if (hasMultiplePhoneNumbers(contact)) {
            // Contacts carry no image URIs, so nulls are passed.
            transferToPreferredNumber(getPhoneNumberList(contact), contact.getDisplayName(), null, null);
        } else {
            makeTransfer(contact.getNumber(), contact.getDisplayName(), null, null);
        }
    }

    private boolean hasMultiplePhoneNumbers(Contact contact) {
        // Queries the phone numbers stored under the contact's lookup key. getPhoneNumberList
        // repeats the same query to build the dialog.
        return ContactUtils.getPhoneNumbers(activity, contact.getLookupKey()).size() > 1;
    }

    private void transferToCallTransferEntry(CallTransferEntry callTransferEntry) {
        // Call transfer entries pass their number string as stored, with no PhoneNumber parsing
        // and no dialog.
        makeTransfer(callTransferEntry.getNumber(), callTransferEntry.getName(), callTransferEntry.getContactImage(), callTransferEntry.getCorporateContactImage());
    }

    private void transferToFavoriteEntry(FavoriteEntry favoriteEntry) {
        makeTransfer(favoriteEntry.getNumber(), favoriteEntry.getDisplayName(), favoriteEntry.getContactImage(), favoriteEntry.getCorporateContactImage());
    }

    private void transferToPreferredNumber(final List<PhoneNumber> phoneNumbers, final String name, final Uri contactImage, final Uri corporateContactImage) {
        // Labels use each number's display format in list order, so the clicked index picks the
        // same number back out of phoneNumbers for the transfer.
        DialogFactory.showNumberSelectDialog(activity, toPhoneNumberStrings(phoneNumbers), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                makeTransfer(phoneNumbers.get(which).getActualNumber(), name, contactImage, corporateContactImage);
                dialog.cancel();
            }
        });
    }

    private void transferToDialerEntry(DialerEntry dialerEntry) {
        if (hasMultiplePhoneNumbers(dialerEntry)) {
            transferToPreferredNumber(getPhoneNumberList(dialerEntry), dialerEntry.getDisplayName(), dialerEntry.getContactImage(), dialerEntry.getCorporateContactImage());
        } else if (dialerEntry.getPhoneNumber() != null) {
            makeTransfer(dialerEntry.getPhoneNumber().getActualNumber(), dialerEntry.getDisplayName(), dialerEntry.getContactImage(), dialerEntry.getCorporateContactImage());
        }
    }

    private List<PhoneNumber> getPhoneNumberList(DialerEntry dialerEntry) {
        List<PhoneNumber> phoneNumbers = new ArrayList<>();
        // The number field goes first and the mobile field second, which is the order shown in the
        // dialog.
        if (!TextUtils.isEmpty(dialerEntry.number)) {
            phoneNumbers.add(PhoneNumber.parse(dialerEntry.number));
        }
        if (!TextUtils.isEmpty(dialerEntry.mobile)) {
            phoneNumbers.add(PhoneNumber.parse(dialerEntry.mobile));
        }
        return phoneNumbers;
    }

    private boolean hasMultiplePhoneNumbers(DialerEntry dialerEntry) {
        // Only null counts as missing here, while getPhoneNumberList also skips empty strings, so
        // the selection list can hold fewer than two entries.
        return dialerEntry.number != null && dialerEntry.mobile != null;
    }

    private CharSequence[] toPhoneNumberStrings(List<PhoneNumber> phoneNumbers) {
        CharSequence[] numbers = new CharSequence[phoneNumbers.size()];
        for (int i = 0; i < phoneNumbers.size(); i++) {
            // The dialog shows the display form, while the transfer itself uses getActualNumber.
            numbers[i] = phoneNumbers.get(i).getDisplayFormat();
        }
        return numbers;
    }

    private void makeTransfer(String phoneNumber, String name, Uri contactImage, Uri corporateContactImage) {
        // Every handler ends here, either directly or from the dialog click.
        callTransferManager.transferCall(activity, phoneNumber, name, contactImage, corporateContactImage);
    }

    private List<PhoneNumber> getPhoneNumberList(Contact contact) {
        List<PhoneNumber> phoneNumberList = new ArrayList<>();
        // Each stored string is parsed into a PhoneNumber, in the order ContactUtils returns them.
        for (String number : ContactUtils.getPhoneNumbers(activity, contact.getLookupKey())) {
            phoneNumberList.add(PhoneNumber.parse(number));
        }
        return phoneNumberList;
    }

    private void transferToActionItemEntry(ActionItemEntry actionItemEntry) {
        // Action item entries always transfer their single number directly, without a selection
        // dialog.
        makeTransfer(actionItemEntry.getPhoneNumber().getActualNumber(), actionItemEntry.getDisplayName(), actionItemEntry.getContactImage(), actionItemEntry.getCorporateContactImage());
    }


}
