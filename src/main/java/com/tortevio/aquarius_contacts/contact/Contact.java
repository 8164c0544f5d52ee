/*
 * Value holding a raw contact id, display name, lookup key and number, filled only through its
 * nested Builder. getBuilder is the only way to get a builder. build returns the very instance the
 * setters write to, so setter calls made after build still change that contact.
 */
package com.tortevio.aquarius_contacts.contact;

/**
 * Simple POJO class to see all of the contact details in one place
 */
public class Contact {
    private long rawId;
    private String displayName;
    private String lookupKey;
    private String number;

    public long getRawId() {
        return rawId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNumber() {
        return number;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public static class Builder {
        private final Contact contact = new Contact();

        /**
         * Private, so builders come only from getBuilder.
         */
        private Builder() {
        }

        public static Builder getBuilder() {
            return new Builder();
        }

        public final Contact build() {
            return contact;
        }

        public Builder rawId(long rawId) {
            contact.rawId = rawId;
            return this;
        }

        public Builder displayName(String displayName) {
            contact.displayName = displayName;
            return this;
        }

        public Builder lookupKey(String lookupKey) {
            contact.lookupKey = lookupKey;
            return this;
        }

        public Builder number(String number) {
            contact.number = number;
            return this;
        }
    }

}
