package com.talrimex.mbedriftsnett.adapter.support;

import android.content.Context;
import android.content.DialogInterface;

import com.tortevio.aquarius_contacts.contact.Contact;
import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntryType;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adds a conference participant to the database
 */
class ConferenceAdd {

    private EntryItemDisplayable entryItem;
    private Context context;
    private ConferenceAddCommand command;

    /**
     * Add a conference participant
     * @param context
     * @param entryItem the entry to add to conferences
     */
    public ConferenceAdd(Context context, EntryItemDisplayable entryItem, ConferenceAddCommand command) {
        this.context = context;
        this.entryItem = entryItem;
        this.command = command;
    }

    /**
     * @return true if the number has more than one phone number (mobile and work)
     */
    private boolean hasMultiplePhoneNumbers(NumberEntry entryItem) {
        return entryItem.number != null && entryItem.mobileNumber != null;
    }


    /**
     * Checks if the contact chosen to be added to conference has more than one phone number
     * @return true if the contact has more than one phone number
     */
    private boolean hasMultiplePhoneNumbers(Contact contact) {

        Collection<String> numbers = ContactUtils.getPhoneNumbers(context, contact.getLookupKey());

        return numbers.size() > 1;
    }

    private void initParticipant(String number) {
        FavoriteEntry entry = new FavoriteEntry(null, number,
                entryItem.getDisplayName());

        command.addParticipant(entry);
    }

    /**
     * Create a conference participant.
     *
     * <p>If multiple phone numbers is associated with the contact, then the user will be asked to select the
     * preffered phone number.</p>
     */
    public void createParticipant() {

        if (entryItem instanceof NumberEntry) {
            createForNumberEntry((NumberEntry)entryItem);
        }

        else if (entryItem instanceof DialerEntry) {
            DialerEntry dialerEntryItem = (DialerEntry)entryItem;

            if (dialerEntryItem.type == DialerEntryType.LocalContact) {
                createForContact(DialerEntryConverter.getContact(dialerEntryItem));
            }
            else  {
                createForNumberEntry(DialerEntryConverter.getNumberEntryItem(context, dialerEntryItem));
            }
        } else {
            if (entryItem != null) {
                initParticipant(entryItem.getPhoneNumber().getFullNumber());
            }
        }

    }

    private void createForContact(Contact contactItem) {
        if (hasMultiplePhoneNumbers(contactItem)) {
            addPrefferedNumber(getPhoneNumberList(contactItem));
        }
        else {
            initParticipant(entryItem.getPhoneNumber().getFullNumber());
        }
    }

    private void createForNumberEntry(final NumberEntry entry) {
        if (hasMultiplePhoneNumbers(entry)) {
            addPrefferedNumber(entry.getPhoneNumberList());
        }
        else {
            initParticipant(entryItem.getPhoneNumber().getFullNumber());
        }
    }

    private void addPrefferedNumber(final List<PhoneNumber> phoneNumbers) {
        DialogFactory.showNumberSelectDialog(context, toPhoneNumberStrings(phoneNumbers), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                initParticipant(phoneNumbers.get(i).getFullNumber());
                dialogInterface.cancel();
            }
        });
    }

    private CharSequence[] toPhoneNumberStrings(List<PhoneNumber> phoneNumbers) {
        CharSequence[] ar = new CharSequence[phoneNumbers.size()];

        for (int i = 0; i < phoneNumbers.size(); i++) {
            ar[i] = phoneNumbers.get(i).getDisplayFormat();
        }

        return ar;
    }

    private List<PhoneNumber> getPhoneNumberList(Contact contactItem) {
        List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

        for (String number : ContactUtils.getPhoneNumbers(context, contactItem.getLookupKey())) {
            phoneNumbers.add(PhoneNumber.parse(number));
        }

        return phoneNumbers;
    }
}
