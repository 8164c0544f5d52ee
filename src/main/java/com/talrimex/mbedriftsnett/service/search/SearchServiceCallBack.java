/*
 * Receives one page of search results along with its page number.
 */
package com.talrimex.mbedriftsnett.service.search;

import com.talrimex.mbedriftsnett.domain.SearchResult;

public interface SearchServiceCallBack {
    void onSearchResult(SearchResult result, int page);
}
