/*
 * Collects what is known about one contact: display name, phone numbers, emails and addresses, all
 * set through the nested Builder. A field not passed to the builder stays null, so each getter can
 * return null.
 */
package com.tortevio.aquarius.utils.contact;

import com.tortevio.aquarius.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContactDetails
{
    private List<PhoneNumber> numbers;
    private List<String> emails;
    private List<ContactAddress> addresses;
    private String displayName;

    public List<PhoneNumber> getNumbers()
    {
        return numbers;
    }

    public List<String> getEmails()
    {
        return emails;
    }

    public List<ContactAddress> getAddresses()
    {
        return addresses;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public static class Builder
    {
        /**
         * build hands out this single instance, so later builder calls keep modifying the returned
         * object.
         */
        private final ContactDetails contactDetails = new ContactDetails();

        private Builder()
        {
        }

        public static Builder getBuilder()
        {
            return new Builder();
        }

        public final ContactDetails build()
        {
            return contactDetails;
        }

        /**
         * Each string goes through PhoneNumber.parse into a fresh list, and a second call replaces
         * that list; a null argument leaves the numbers field unchanged, which is null unless it
         * was set before.
         */
        public Builder numbers(List<String> numbers)
        {
            if(numbers != null)
            {
                contactDetails.numbers = new ArrayList<PhoneNumber>();
                for(String number : numbers)
                {
                    contactDetails.numbers.add(PhoneNumber.parse(number));
                }
            }

            return this;
        }

        public Builder emails(List<String> emails)
        {
            // The caller's list is stored by reference, so later changes to it show through
            // getEmails; the same holds for addresses.
            contactDetails.emails = emails;
            return this;
        }

        public Builder displayName(String displayName)
        {
            contactDetails.displayName = displayName;
            return this;
        }

        public Builder addresses(List<ContactAddress> addresses)
        {
            contactDetails.addresses = addresses;
            return this;
        }


    }
}
