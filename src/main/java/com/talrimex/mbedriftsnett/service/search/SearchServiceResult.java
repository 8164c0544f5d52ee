/*
 * Wraps a search transport response, keeping its status and a domain SearchResult built by
 * SearchResultMarshaller.
 */
package com.talrimex.mbedriftsnett.service.search;

import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.SearchResultMarshaller;
import com.talrimex.mbedriftsnett.service.DefaultSuccessResult;
import com.talrimex.mbedriftsnett.transport.TSearchResponse;
import com.talrimex.mbedriftsnett.transport.TSearchResponseStatus;

public class SearchServiceResult extends DefaultSuccessResult {

    private final SearchResult result;
    private TSearchResponseStatus code;

    public SearchServiceResult(TSearchResponse transportResult) {
        // The status is kept apart because only it decides wasSuccess; the result is marshalled
        // whatever the status.
        this.code = transportResult.Status;
        this.result = SearchResultMarshaller.fromSearchResponse(transportResult);
    }

    public SearchResult getResult() {
        return result;
    }

    @Override
    public boolean wasSuccess() {
        // Success only for status OK; every other status, null included, counts as failure.
        return TSearchResponseStatus.OK == code;
    }
}
