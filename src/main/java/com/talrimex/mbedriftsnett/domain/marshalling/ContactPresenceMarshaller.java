/*
 * Maps a transport contact presence into the domain ContactPresence, with network state, entry
 * presence and availability each converted by their own marshaller.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.transport.TContactPresence;

import java.util.Date;

public class ContactPresenceMarshaller {
    /**
     * The contact must be non-null. toDate is read as epoch milliseconds and is set only when
     * present, so a missing end date leaves cp.toDate unset.
     */
    public static ContactPresence toContactPresence(TContactPresence contact) {
        ContactPresence cp = new ContactPresence();
        cp.reasonId = contact.absenceReasonId;
        cp.networkState = NetworkStateMarshaller.toNetworkState(contact.networkState);
        cp.presence = NumberEntryPresenceMarshaller.toNumberEntryPresence(contact.presence);
        cp.number = contact.phonenumber;
        cp.status = PresenceStatusMarshaller.toPresenceStatus(contact.availStatus);
        cp.aboutMe = contact.aboutMe;
        cp.imageUrl = contact.imageUrl;
        cp.freeTextStatus = contact.freeTextStatus;
        if (contact.toDate != null) {
            cp.toDate = new Date(contact.toDate);
        }
        return cp;
    }
}
