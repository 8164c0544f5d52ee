/*
 * Turns one page of a transport search response into a SearchResult. It copies the paging counters
 * and converts each number entry through NumberEntryMarshaller.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.transport.TNumberEntry;
import com.talrimex.mbedriftsnett.transport.TSearchResponse;

import java.util.ArrayList;

public class SearchResultMarshaller {

    /**
     * searchResponse is read without a null check, so it must be non-null. The page number comes
     * from the caller, not from the response.
     */
    public static SearchResult fromSearchResponse(TSearchResponse searchResponse, int page) {
        SearchResult searchResult = new SearchResult();
        searchResult.page = page;
        // When PageStatus is absent, pageSize, returnedCount, startIndex and totalCount keep
        // SearchResult's defaults.
        if (searchResponse.PageStatus != null) {
            searchResult.pageSize = searchResponse.PageStatus.PageSize;
            searchResult.returnedCount = searchResponse.PageStatus.ReturnedCount;
            searchResult.startIndex = searchResponse.PageStatus.StartIndex;
            searchResult.totalCount = searchResponse.PageStatus.TotalCount;
        }

        // entries is never null: it is empty when the response carries no NumberEntry collection.
        searchResult.entries = new ArrayList<>();
        if (searchResponse.NumberEntry != null) {
            for (TNumberEntry tNumberEntry : searchResponse.NumberEntry) {
                searchResult.entries.add(NumberEntryMarshaller.toNumberEntry(tNumberEntry));
            }
        }

        return searchResult;
    }
}
