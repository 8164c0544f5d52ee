/*
 * Converts dialer entries and per-number call counts into ContentValues rows for the dialer
 * database. String fields go through addValueForKey, which leaves out null or empty values. An
 * absent column therefore means the source had no value, not that it held an empty string.
 */
package com.talrimex.mbedriftsnett.dialer.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.dialer.DialerEntry;

class DialerContentValuesMapper {

    public static ContentValues toContentValues(DialerEntry dialerEntry) {

        ContentValues returnValue = new ContentValues();

        addValueForKey(returnValue, "displayName", dialerEntry.displayName);
        addValueForKey(returnValue, "lookupKey", dialerEntry.lookupKey);

        // Numbers are trimmed before storing. A value made only of spaces trims to empty and is
        // then left out by addValueForKey.
        if (!TextUtils.isEmpty(dialerEntry.number)) {
            addValueForKey(returnValue, "number", dialerEntry.number.trim());
        }
        if (!TextUtils.isEmpty(dialerEntry.mobile)) {
            addValueForKey(returnValue, "mobile", dialerEntry.mobile.trim());
        }

        // type must be set because it is dereferenced here. The image URIs are turned into strings
        // only when they are present.
        addValueForKey(returnValue, "type", dialerEntry.type.toString());
        addValueForKey(returnValue, "typeId", dialerEntry.typeId);
        addValueForKey(returnValue, "pictureUrl", dialerEntry.getContactImage() != null ? dialerEntry.getContactImage().toString() : null);
        addValueForKey(returnValue, "corporatePictureUrl", dialerEntry.getCorporateContactImage() != null ? dialerEntry.getCorporateContactImage().toString() : null);
        addValueForKey(returnValue, "aboutMeText", dialerEntry.getAboutMe());
        addValueForKey(returnValue, "freeStatusText", dialerEntry.getEntryStatusText());

        return returnValue;
    }

    private static void addValueForKey(ContentValues returnValue, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            returnValue.put(key, value);
        }
    }

    public static ContentValues toContentValues(NumberCallCount numberCallCount) {
        ContentValues returnValue = new ContentValues();
        addValueForKey(returnValue, "number", numberCallCount.number);
        addValueForKey(returnValue, "count", numberCallCount.count);
        return returnValue;
    }

    /**
     * Unlike the String overload, this one always stores the value, so a count of zero is still
     * written.
     */
    private static void addValueForKey(ContentValues returnValue, String key, int value) {
        returnValue.put(key, value);
    }
}
