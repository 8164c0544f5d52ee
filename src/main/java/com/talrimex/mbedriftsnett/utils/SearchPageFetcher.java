/*
 * Refreshes the local number-entry store from a corporate search with an empty query and returns
 * that search result.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.fragment.search.NumberEntryDatabase;
import com.talrimex.mbedriftsnett.service.search.CorporateSearchService;

public class SearchPageFetcher {
    private final NumberEntryDatabase database;
    private final CorporateSearchService searchService;

    public SearchPageFetcher(final Context context) {
        database = new NumberEntryDatabase(context);
        searchService = new CorporateSearchService(context);
    }

    public SearchResult fetch() throws RequestExecutorException {
        final SearchResult result = searchService.search("");
        // Clearing runs only after search returns, so a thrown RequestExecutorException leaves the
        // stored entries untouched.
        database.clear();
        database.putCorporateEntries(result.entries);
        return result;
    }
}
