/*
 * Turns an entry's display name into the digit string a user would press on a phone keypad to
 * spell it, so that names can be matched against dialed digits. Each lowercased character is
 * looked up in the DialerLookupConstants groups and replaced by that group's key.
 */
package com.talrimex.mbedriftsnett.dialer.database;

import com.talrimex.mbedriftsnett.dialer.DialerEntry;

class DialerEntryLookupKeyCreator {

    public static String create(DialerEntry dialerEntry) {

        String result = dialerEntry.displayName;
        // A null name yields an empty key. Lowercasing lets the lowercase groups match capital
        // letters.
        result = result != null ? result.toLowerCase() : "";

        char[] inputCharArray = result.toCharArray();
        StringBuilder outputCharArray = new StringBuilder();

        // Characters found in no group are dropped, so the key can be shorter than the name. For
        // example, "Ab c-1" becomes 22021: a, b and c map to 2, the space maps to 0, the hyphen is
        // skipped and 1 stays 1.
        for (char inputChar : inputCharArray) {

            // No character appears in two groups, so the order of these checks does not change the
            // result.
            if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_1)) {
                outputCharArray.append("1");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_2)) {
                outputCharArray.append("2");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_3)) {
                outputCharArray.append("3");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_4)) {
                outputCharArray.append("4");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_5)) {
                outputCharArray.append("5");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_6)) {
                outputCharArray.append("6");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_7)) {
                outputCharArray.append("7");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_8)) {
                outputCharArray.append("8");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_9)) {
                outputCharArray.append("9");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_0)) {
                outputCharArray.append("0");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_STAR)) {
                outputCharArray.append("*");
            } else if (characterInString(inputChar, DialerLookupConstants.DIALER_LOOKUP_CHARACTERS_SQUARE)) {
                outputCharArray.append("#");
            }
        }

        return outputCharArray.toString();

    }


    private static boolean characterInString(char inputChar, String searchString) {
        return searchString.indexOf(inputChar) != -1;
    }

}
