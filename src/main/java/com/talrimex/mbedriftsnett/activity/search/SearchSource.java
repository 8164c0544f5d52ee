package com.talrimex.mbedriftsnett.activity.search;

/**
 * Data source for the search results
 */
public enum SearchSource {
    CORPORATE_CATALOGUE,
    OPPLYSNINGEN_1881,
    FAVORITES,
    DIALER_DATABASE,
    LOCAL_CONTACTS
}
