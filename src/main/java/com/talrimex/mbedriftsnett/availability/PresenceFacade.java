package com.talrimex.mbedriftsnett.availability;

import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A facade for presence information.
 *
 */
public class PresenceFacade {


    /**
     * Pattern for singleton.
     */
    private static PresenceFacade INSTANCE;


    /**
     * Container for presence objects.
     */
    private final Map<String, ContactPresence> presenceMap = new HashMap<String, ContactPresence>();



    /**
     * Getter for singleton.
     */
    public static PresenceFacade getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PresenceFacade();
        }
        return INSTANCE;
    }



    /**
     * Private constructor for singleton pattern.
     */
    private PresenceFacade() {
    }



    /**
     * Use to add a {@link NumberEntry} object.
     */
    public void putPresence(final NumberEntry numberEntry) {
        ContactPresence contactPresence = new ContactPresence();
        contactPresence.status = numberEntry.availStatus;
        PhoneNumber phoneNumber = numberEntry.getPhoneNumber();
        if (phoneNumber != null) {
            putPresence(phoneNumber.getFullNumber(), contactPresence);
        }
    }



    /**
     * Use to add a {@link ContactPresence} object.
     */
    public void putPresence(final String number, final ContactPresence contactPresence) {
        if (this.presenceMap.containsKey(number)) {
            this.presenceMap.remove(number);
        }
        this.presenceMap.put(number, contactPresence);
    }



    /**
     * Use to add a {@link Presence} object.
     */
    public void putPresence(final String number, final Presence presence) {
        if (this.presenceMap.containsKey(number)) {
            this.presenceMap.remove(number);
        }
        this.putPresence(number, this.toContactPresence(presence));
    }



    /**
     * Transform a {@link Presence} object to a {@link ContactPresence} object.
     */
    private ContactPresence toContactPresence(final Presence presence) {
        ContactPresence contactPresence = new ContactPresence();
        contactPresence.status = presence.status;
        contactPresence.number = presence.key;
        contactPresence.reasonId = presence.reasonId;
        if (presence.toDate != null) {
            contactPresence.toDate = new Date(presence.toDate);
        }
        return contactPresence;
    }



    /**
     * Use to retrieve {@link ContactPresence} objects.
     */
    public ContactPresence getPresence(final String number) {
        return this.presenceMap.get(number);
    }
}
