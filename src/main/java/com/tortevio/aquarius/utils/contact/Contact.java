/*
 * Holds a contact's display name, phone number and lookup key, which are set only through the
 * nested Builder because the class has no setters.
 */
package com.tortevio.aquarius.utils.contact;

public class Contact
{
    private String displayName;
    private String number;
    private String lookupKey;

    public String getDisplayName()
    {
        return displayName;
    }

    public String getNumber()
    {
        return number;
    }

    public String getLookupKey()
    {
        return lookupKey;
    }

    public static class Builder
    {
        /**
         * The builder writes straight into this one Contact, so build returns the same object on
         * every call, and setters called after build still change it.
         */
        private final Contact contact = new Contact();

        private Builder()
        {
        }

        public static Builder getBuilder()
        {
            return new Builder();
        }

        public final Contact build()
        {
            return contact;
        }

        public Builder displayName(String displayName)
        {
            contact.displayName = displayName;
            return this;
        }

        public Builder lookupKey(String lookupKey)
        {

            contact.lookupKey = lookupKey;
            return this;
        }

        public Builder number(String number)
        {
            contact.number = number;
            return this;
        }
    }
}
