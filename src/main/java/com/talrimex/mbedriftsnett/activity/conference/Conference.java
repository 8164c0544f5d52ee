/*
 * Immutable record of a created conference, holding its code, an identifier and its iCal URL, each
 * set once.
 */
package com.talrimex.mbedriftsnett.activity.conference;

public class Conference {
    public final String code;
    private final String id;

    public final String iCalUrl;

    public Conference(String code, String id, String iCalUrl) {
        this.code = code;
        this.id = id;
        this.iCalUrl = iCalUrl;
    }
}
