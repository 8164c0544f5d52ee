/*
 * Runs autocomplete and free-text searches against two paths and maps the response into a
 * `SearchResult`. `autoSearch` sends the query with mode "auto". `search` sends it to the text
 * path with a fixed page size of 20 and starting index 0. Both pass 0 as the marshaller's second
 * argument, and unlike the corporate service they record no presence.
 */
package com.talrimex.mbedriftsnett.service.search;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.SearchResultMarshaller;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TSearchResponse;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;

public class WhoisSearchService extends SearchService {
    private static final String PATH_AUTO_SEARCH = "service/nb/auto";
    private static final String PATH_SEARCH = "service/nb/text";

    /**
     * Sent as "p" by `search`; in `CorporateSearchService` the same parameter name carries the
     * page number instead.
     */
    private static final int PAGE_SIZE = 20;

    private AndroidSettings settings;

    public WhoisSearchService(Context context) {
        settings = AndroidSettings.getInstance(context);
    }

    public SearchResult autoSearch(String q) throws RequestExecutorException {
        Request request = createAutoSearchRequest(q);

        return executeSearch(request, 0);
    }

    @Override
    public SearchResult search(String q) throws RequestExecutorException {
        Request request = createSearchQuery(q, PAGE_SIZE, 0);

        return executeSearch(request, 0);
    }

    /**
     * `tag` fills the marshaller slot that `CorporateSearchService` uses for the page number; both
     * callers here pass 0. The response is cast to `TSearchResponse` and returned after mapping,
     * with no null check.
     */
    private SearchResult executeSearch(Request request, int tag) throws RequestExecutorException {
        TSearchResponse response = (TSearchResponse) RequestExecutorFactory.create(new ConnectionConfig(settings))
                .execute(request);
        return SearchResultMarshaller.fromSearchResponse(response, tag);
    }

    /**
     * Only query and mode are sent; no paging parameters.
     */
    private Request createAutoSearchRequest(String q) {
        Request request = new Request();
        request.setMethod(Request.Method.GET);
        request.setPath(PATH_AUTO_SEARCH);
        request.addParam("q", q);
        request.addParam("mode", "auto");

        return request;
    }

    /**
     * `pageSize` goes in "p" and `pageNumber` in "i", so `search` sends p=20, i=0.
     */
    private Request createSearchQuery(String q, int pageSize, int pageNumber) {
        Request request = new Request();
        request.setMethod(Request.Method.GET);
        request.setPath(PATH_SEARCH);
        request.addParam("q", q);
        request.addParam("p", String.valueOf(pageSize));
        request.addParam("i", String.valueOf(pageNumber));

        return request;
    }
}
