/*
 * Wraps a Contact so it can travel in a Bundle as a Parcelable; ContactSearchThread sends lists of
 * these to its handler.
 */
package com.tortevio.aquarius_contacts.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class used for sending a search result bundle via a parcel
 */
public class ContactParcel implements Parcelable {
    private Contact contact;

    public ContactParcel(final Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public ContactParcel(final Parcel in) {
        // Reads in exactly the order writeToParcel writes: the rawId long, then display name,
        // lookup key and number. Changing either side alone misaligns every field.
        contact = Contact.Builder.getBuilder().rawId(in.readLong()).displayName(in.readString())
                         .lookupKey(in.readString()).number(in.readString()).build();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeLong(contact.getRawId());
        out.writeString(contact.getDisplayName());
        out.writeString(contact.getLookupKey());
        out.writeString(contact.getNumber());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<ContactParcel> CREATOR = new Parcelable.Creator<ContactParcel>() {
        @Override
        public ContactParcel createFromParcel(final Parcel in) {
            return new ContactParcel(in);
        }

        @Override
        public ContactParcel[] newArray(final int size) {
            return new ContactParcel[size];
        }
    };

}
