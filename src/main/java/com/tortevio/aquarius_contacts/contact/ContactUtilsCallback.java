package com.tortevio.aquarius_contacts.contact;

/**
 * Tells activities that a contact in the local db has been updated.
 */

public interface ContactUtilsCallback {
    void onLocalContactUpdated(long rawContactId);

}
