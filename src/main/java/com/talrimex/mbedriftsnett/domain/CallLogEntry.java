/*
 * Mutable record for one call-log row: time, direction, number, name parts, images, directory
 * details, location, custom fields and later-contact data. It also supplies a display name built
 * from the name parts and a direction icon for a given call type. CallLogEntryGroup gathers these
 * rows and reads their fields.
 */
package com.talrimex.mbedriftsnett.domain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogEntry {

    public String id;
    public Date timeStamp;
    public CallLogEntryType type;
    public PhoneNumber phoneNumber;
    public String firstName;
    public String lastName;
    public Uri imageUrl;
    public Uri corporateImageUri;
    public boolean isFromMoveDirectory;
    public String aboutMeText;
    public String freeTextStatus;
    public String department;
    public String streetAddress;
    public String city;
    public String postalCode;
    public Double latitude;
    public Double longitude;
    public String email;
    public String source;
    public LaterContact laterContact;
    public List<CustomField> customFields = new ArrayList<>();

    /**
     * Shared by every instance to build toString output, so it must only be used inside the
     * class-level lock below.
     */
    private static StringBuffer toStringBuilder = new StringBuffer();

    @Override
    public String toString() {
        // Locks on the class, not the instance, because the buffer is static. Reset, append and
        // read happen as one unit so concurrent callers cannot mix their text.
        synchronized (CallLogEntry.class) {
            toStringBuilder.setLength(0);
            toStringBuilder.append(CallLogEntry.class.getSimpleName());
            toStringBuilder.append(" (").append(type).append(") ");
            toStringBuilder.append(timeStamp).append(" ");
            toStringBuilder.append(phoneNumber);
            return toStringBuilder.toString();
        }
    }

    /**
     * Joins the non-empty name parts with one space. For example, "Ola" and "Nordmann" give "Ola
     * Nordmann", only "Nordmann" gives "Nordmann", and two nulls give "".
     */
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            fullName.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            if ((fullName.length() > 0)) {
                fullName.append(' ');
            }
            fullName.append(lastName);
        }
        return fullName.toString();
    }

    /**
     * MISSED and any value not listed fall through to the red missed-call icon. A null entryType
     * throws when the switch evaluates it.
     */
    public static Drawable getDrawableFromEntryType(Context context, CallLogEntryType entryType) {
        switch (entryType) {
            case INCOMING:
                return ContextCompat.getDrawable(context, R.drawable.ic_call_received_green_24dp);
            case OUTGOING:
                return ContextCompat.getDrawable(context, R.drawable.ic_call_made_green_24dp);
            case MISSED:
            default:
                return ContextCompat.getDrawable(context, R.drawable.ic_call_missed_red_24dp);
        }
    }
}
