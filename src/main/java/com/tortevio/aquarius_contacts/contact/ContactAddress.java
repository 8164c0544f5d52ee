/*
 * Postal address of street, zip and city. getFullAddress joins the non-empty parts into one
 * string, and equality and the hash code are both computed from that string. Instances come from
 * the nested Builder, whose build returns the instance being filled.
 */
package com.tortevio.aquarius_contacts.contact;

import android.text.TextUtils;

public class ContactAddress {
    private String city;
    private String street;
    private String zip;

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    /**
     * The order is street, zip, city. For example, S, Z and C give "S, Z C"; without the zip it is
     * "S, C"; with only a city it is "C".
     */
    public String getFullAddress() {
        StringBuilder builder = new StringBuilder();
        appendStreet(builder);
        appendZip(builder);
        appendCity(builder);
        return builder.toString();
    }

    private void appendCity(StringBuilder builder) {
        if (!TextUtils.isEmpty(city)) {
            // The city follows a zip with a space, and anything else with a comma.
            if (builder.length() == 0) {
                builder.append(city);
            } else if (TextUtils.isEmpty(zip)) {
                builder.append(", ");
                builder.append(city);
            } else if (!TextUtils.isEmpty(zip)) {
                builder.append(" ");
                builder.append(city);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (other == this) {
            return true;
        } else if (!(other instanceof ContactAddress)) {
            return false;
        } else {
            ContactAddress otherAddress = (ContactAddress)other;
            // Two addresses are equal when their formatted strings match, even if the text is
            // split differently across fields.
            return this.getFullAddress().equals(otherAddress.getFullAddress());
        }
    }

    @Override
    public int hashCode() {
        return getFullAddress().hashCode();
    }

    /**
     * Overload chosen at compile time for ContactAddress arguments; it compares the same formatted
     * string.
     */
    public boolean equals(ContactAddress other) {
        return this.getFullAddress().equals(other.getFullAddress());
    }

    private void appendZip(StringBuilder builder) {
        if (!TextUtils.isEmpty(zip)) {
            // The zip leads when there is no street; otherwise it follows a comma.
            if (builder.length() == 0) {
                builder.append(zip);
            } else {
                builder.append(", ");
                builder.append(zip);
            }
        }
    }

    private void appendStreet(StringBuilder builder) {
        if (!TextUtils.isEmpty(street)) {
            builder.append(street);
        }
    }

    public static class Builder {
        private final ContactAddress contactAddress = new ContactAddress();

        public static Builder getBuilder() {
            return new Builder();
        }

        public ContactAddress build() {
            return contactAddress;
        }

        public Builder city(String city) {
            this.contactAddress.city = city;
            return this;
        }

        public Builder street(String street) {
            this.contactAddress.street = street;
            return this;
        }

        public Builder zip(String zip) {
            this.contactAddress.zip = zip;
            return this;
        }
    }
}
