/*
 * Base type for the search services, with one query method; package-private, so only this package
 * can extend it.
 */
package com.talrimex.mbedriftsnett.service.search;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.domain.SearchResult;

abstract class SearchService {
    public abstract SearchResult search(String query) throws RequestExecutorException;
}
