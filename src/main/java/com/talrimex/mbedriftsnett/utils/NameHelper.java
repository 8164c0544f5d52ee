package com.talrimex.mbedriftsnett.utils;

import android.text.TextUtils;

public final class NameHelper {

    private NameHelper() {
    }

    /**
     * First and last name joined by a space; either may be empty.
     */
    public static String toFullName(String firstName, String lastName) {
        boolean hasFirst = !TextUtils.isEmpty(firstName);
        boolean hasLast = !TextUtils.isEmpty(lastName);
        if (hasFirst && hasLast) {
            return firstName.trim() + " " + lastName.trim();
        }
        return hasFirst ? firstName.trim() : hasLast ? lastName.trim() : "";
    }
}
