/*
 * Aggregates a contact's raw id, display name, phone numbers, email addresses and postal
 * addresses, populated through the nested Builder. Numbers can be supplied as raw strings, each
 * passed through PhoneNumber.parse, or as ready PhoneNumber objects; both paths copy into a fresh
 * list. build hands back the instance the setters wrote to.
 */
package com.tortevio.aquarius_contacts.contact;

import com.tortevio.aquarius_telephony.phone.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContactDetails {
    /**
     * Boxed, so it stays null when no id was set.
     */
    private Long rawId;
    private String displayName;
    private List<PhoneNumber> numbers;
    private List<String> emails;
    private List<ContactAddress> addresses;

    public Long getRawId() {
        return rawId;
    }

    public List<PhoneNumber> getNumbers() {
        return numbers;
    }

    public List<String> getEmails() {
        return emails;
    }

    public List<ContactAddress> getAddresses() {
        return addresses;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {
        private final ContactDetails contactDetails = new ContactDetails();

        private Builder() {
        }

        public static Builder getBuilder() {
            return new Builder();
        }

        public final ContactDetails build() {
            return contactDetails;
        }

        public Builder rawId(Long rawId) {
            this.contactDetails.rawId = rawId;
            return this;
        }

        public Builder numbers(List<String> numbers) {
            // A null list leaves any previously set numbers in place. A non-null list replaces
            // them, so the last call wins.
            if (numbers == null) {
                return this;
            }
            this.contactDetails.numbers = new ArrayList<>();
            for (String number : numbers) {
                this.contactDetails.numbers.add(PhoneNumber.parse(number));
            }
            return this;
        }

        public Builder phoneNumbers(List<PhoneNumber> numbers) {
            if (numbers == null) {
                return this;
            }
            this.contactDetails.numbers = new ArrayList<>();
            for (PhoneNumber number : numbers) {
                this.contactDetails.numbers.add(number);
            }
            return this;
        }

        public Builder emails(List<String> emails) {
            // Emails, like addresses below, keep the caller's list reference rather than a copy,
            // so later changes to that list show through.
            this.contactDetails.emails = emails;
            return this;
        }

        public Builder displayName(String displayName) {
            this.contactDetails.displayName = displayName;
            return this;
        }

        public Builder addresses(List<ContactAddress> addresses) {
            this.contactDetails.addresses = addresses;
            return this;
        }
    }

}
