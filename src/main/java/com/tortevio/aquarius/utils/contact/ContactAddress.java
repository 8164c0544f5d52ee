/*
 * Stores a contact's postal address as street, zip and city, set through the nested Builder.
 * getFullAddress joins the non-empty parts into one line. Both equals overloads and hashCode
 * compare that formatted line rather than the separate fields, so two addresses are equal whenever
 * they format the same.
 */
package com.tortevio.aquarius.utils.contact;

import android.text.TextUtils;

public class ContactAddress
{
    private String city;
    private String street;
    private String zip;

    public String getCity()
    {
        return city;
    }

    public String getStreet()
    {
        return street;
    }

    public String getZip()
    {
        return zip;
    }

    public String getFullAddress()
    {
        // The order matters because each appender checks the length so far to decide on a
        // separator; for example, street "Main 1", zip "1000" and city "Town" give "Main 1, 1000
        // Town", without the zip they give "Main 1, Town", and the city alone gives "Town".
        StringBuilder result = new StringBuilder();
        appendStreet(result);
        appendZip(result);
        appendCity(result);
        return result.toString();
    }

    private void appendCity(StringBuilder result)
    {
        // A null field and an empty field are treated alike, since TextUtils.isEmpty is true for
        // both.
        if (!TextUtils.isEmpty(city))
        {
            if (result.length() == 0)
            {
                result.append(city);
            }
            else if(TextUtils.isEmpty(zip))
            {
                    result.append(", ");
                    result.append(city);
            }
            else if(!TextUtils.isEmpty(zip))
            {
                // The zip was just written, so the city follows it after a single space, as in
                // "1000 Town".
                result.append(" ");
                result.append(city);
            }
        }
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        if(obj == this)
        {
            return true;
        }
        if(obj instanceof ContactAddress)
        {
            ContactAddress address = (ContactAddress) obj;
            return getFullAddress().equals(address.getFullAddress());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same string that equals compares, so equal addresses get equal hash codes.
        return getFullAddress().hashCode();
    }

    public boolean equals(ContactAddress address)
    {
        return getFullAddress().equals(address.getFullAddress());
    }

    private void appendZip(StringBuilder result)
    {
        if (!TextUtils.isEmpty(zip))
        {
            if (result.length() == 0)
            {
                result.append(zip);
            }
            else
            {
                result.append(", ");
                result.append(zip);
            }
        }
    }

    private void appendStreet(StringBuilder result)
    {
        if (!TextUtils.isEmpty(street))
        {
            result.append(street);
        }
    }

    public static class Builder
    {
        /**
         * build returns this single instance, so setter calls made after build still modify the
         * returned address.
         */
        private final ContactAddress contactAddress = new ContactAddress();

        public static Builder getBuilder()
        {
            return new Builder();
        }

        public ContactAddress build()
        {
            return contactAddress;
        }

        public Builder city(String city)
        {
            contactAddress.city = city;
            return this;
        }

        public Builder street(String street)
        {
            contactAddress.street = street;
            return this;
        }

        public Builder zip(String zip)
        {
            contactAddress.zip = zip;
            return this;
        }
    }
}
