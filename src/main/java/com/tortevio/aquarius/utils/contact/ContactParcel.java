/*
 * Wraps a Contact so it can be written to a Parcel, for example inside a Bundle; writeToParcel
 * writes the three strings and the Parcel constructor reads them back in the same order.
 */
package com.tortevio.aquarius.utils.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactParcel implements Parcelable
{
    private Contact contact;
    public ContactParcel(Contact contact)
    {
        this.contact = contact;
    }

    public Contact getContact()
    {
        return contact;
    }

    public ContactParcel(Parcel in)
    {
        // The read order must match writeToParcel (display name, lookup key, number); changing one
        // side alone would swap the fields.
        contact = Contact.Builder.getBuilder().displayName(in.readString())
                .lookupKey(in.readString())
                .number(in.readString())
                .build();
    }

    /**
     * Parcelable requires this factory to rebuild instances, for example when a Bundle's
     * parcelable list is read back.
     */
    public static final Creator<ContactParcel> CREATOR = new Creator<ContactParcel>()
    {
        @Override
        public ContactParcel createFromParcel(Parcel in)
        {
            return new ContactParcel(in);
        }

        @Override
        public ContactParcel[] newArray(int size)
        {
            return new ContactParcel[size];
        }
    };

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(contact.getDisplayName());
        dest.writeString(contact.getLookupKey());
        dest.writeString(contact.getNumber());
    }
}
