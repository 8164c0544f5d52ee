/*
 * Immutable holder for a search response status, exposed through getStatus and never changed after
 * construction.
 */
package com.talrimex.mbedriftsnett.service.search;

import com.talrimex.mbedriftsnett.transport.TSearchResponseStatus;

public class SearchServiceError {

    private final TSearchResponseStatus status;

    public SearchServiceError(TSearchResponseStatus status) {
        this.status = status;
    }

    public TSearchResponseStatus getStatus() {
        return status;
    }
}
