/*
 * Request codes for launching the search screens; the four values differ, so onActivityResult can
 * tell which launch returned.
 */
package com.talrimex.mbedriftsnett.activity.search;

/**
 * Keeps track of unique request codes
 */
public class SearchRequestCodes {

    public static final int REQUEST_CODE_SOURCE_SEARCH = 101;
    public static final int REQUEST_CODE_FAVORITE_LOOKUP = 102;
    public static final int REQUEST_CODE_CONFERENCE_LOOKUP = 103;
    public static final int REQUEST_CODE_TRANSFER_LOOKUP = 104;
}
