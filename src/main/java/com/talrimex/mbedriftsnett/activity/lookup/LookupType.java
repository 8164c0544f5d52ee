/*
 * Kinds of lookup a LookupActivity subclass reports, selecting the favorites caption.
 */
package com.talrimex.mbedriftsnett.activity.lookup;

public enum LookupType {
    NORMAL,
    TRANSFER,
    CORPORATE_TRANSFER,
    CONFERENCE,
    FAVORITE
}
