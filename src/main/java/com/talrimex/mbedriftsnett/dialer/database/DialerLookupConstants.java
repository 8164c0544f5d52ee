/*
 * Phone keypad groups used to build lookup keys. Each string holds the characters that map to one
 * key, starting with the key's own character so that digits map to themselves.
 */
package com.talrimex.mbedriftsnett.dialer.database;

public class DialerLookupConstants {

    public static final String DIALER_LOOKUP_CHARACTERS_1 = "1";
    public static final String DIALER_LOOKUP_CHARACTERS_2 = "2abcæåàáäã";
    public static final String DIALER_LOOKUP_CHARACTERS_3 = "3deféèë";
    public static final String DIALER_LOOKUP_CHARACTERS_4 = "4ghiìíîï";
    public static final String DIALER_LOOKUP_CHARACTERS_5 = "5jkl";
    public static final String DIALER_LOOKUP_CHARACTERS_6 = "6mnoøòóöõô";
    public static final String DIALER_LOOKUP_CHARACTERS_7 = "7pqrs";
    public static final String DIALER_LOOKUP_CHARACTERS_8 = "8tuvúùüü";
    public static final String DIALER_LOOKUP_CHARACTERS_9 = "9wxyzýÿ";
    public static final String DIALER_LOOKUP_CHARACTERS_STAR = "*";
    public static final String DIALER_LOOKUP_CHARACTERS_SQUARE = "#";
    /**
     * The space maps to 0, so word breaks in a name show up as 0 in its key.
     */
    public static final String DIALER_LOOKUP_CHARACTERS_0 = " 0";


}
