/*
 * Runs paged catalog searches against the internal search path and records the presence of each
 * entry found. Both `search` methods build a GET request with query, mode and page parameters.
 * They send it through an executor created from the settings, turn the typed response into a
 * `SearchResult` for that page, and pass every returned entry to the presence singleton. Executor
 * exceptions reach the caller unchanged.
 */
package com.talrimex.mbedriftsnett.service.search;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.availability.PresenceFacade;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.SearchResultMarshaller;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TSearchResponse;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;

import java.util.List;

public class CorporateSearchService extends SearchService {
    private static final String PATH_INTERNAL_SEARCH = "service/nb/internal";

    /**
     * Taken once from the context in the constructor; a new `ConnectionConfig` is built from it
     * for every request.
     */
    private AndroidSettings settings;

    public CorporateSearchService(Context context) {
        settings = AndroidSettings.getInstance(context);
    }

    /**
     * The one-argument form always asks for page 1, so pages here count from 1, while
     * `WhoisSearchService` passes 0.
     */
    @Override
    public SearchResult search(String q) throws RequestExecutorException {
        Request request = createInternalSearchRequest(q, 1);

        return executeSearch(request, 1);
    }

    /**
     * `pageNumber` is sent as the "p" parameter and also given to the marshaller, so asking for
     * page 3 sends p=3 and yields a result marked with page 3.
     */
    public SearchResult search(String q, int pageNumber) throws RequestExecutorException {
        Request request = createInternalSearchRequest(q, pageNumber);

        return executeSearch(request, pageNumber);
    }

    /**
     * The response is cast to `TSearchResponse`. Presence is stored only when the marshaller
     * returns non-null, and the result, null or not, is returned as is.
     */
    private SearchResult executeSearch(Request request, int pageNumber) throws RequestExecutorException {
        TSearchResponse response = (TSearchResponse) RequestExecutorFactory.create(new ConnectionConfig(settings))
                .execute(request);
        SearchResult searchResult = SearchResultMarshaller.fromSearchResponse(response, pageNumber);

        if (searchResult != null) {
            keepAvailabilities(searchResult.entries);
        }

        return searchResult;
    }

    /**
     * A null list is skipped. Otherwise entries are put in list order, so a duplicate entry is put
     * twice.
     */
    private void keepAvailabilities(List<NumberEntry> numberEntries) {
        if (numberEntries != null) {
            for (NumberEntry numberEntry : numberEntries) {
                PresenceFacade.getInstance().putPresence(numberEntry);
            }
        }
    }

    private Request createInternalSearchRequest(String q, int pageNumber) {
        Request request = new Request();
        request.setMethod(Request.Method.GET);
        request.setPath(PATH_INTERNAL_SEARCH);
        request.addParam("q", q);
        request.addParam("mode", "catalog");
        request.addParam("p", String.valueOf(pageNumber));

        return request;
    }
}
