/*
 * Turns a search response into a result for one page and passes it, with that page number, to the
 * search listener. A response whose status is ACTIVATION_REQUIRED becomes an
 * UnauthorizedErrorResult instead. Failures go only to the error handler; the listener hears
 * nothing.
 */
package com.talrimex.mbedriftsnett.service.search;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.service.UnauthorizedErrorResult;
import com.talrimex.mbedriftsnett.transport.TSearchResponse;
import com.talrimex.mbedriftsnett.transport.TSearchResponseStatus;

public class SearchRequestCallBack extends DefaultTaskCallback {

    private final SearchServiceCallBack callback;
    /**
     * The page number is echoed back unchanged with the result, so the listener can tell which
     * page arrived.
     */
    private int page;

    public SearchRequestCallBack(ErrorHandler errorHandler, SearchServiceCallBack callback, int page) {
        super(errorHandler);
        this.callback = callback;
        this.page = page;
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        if (response.getResult() instanceof TSearchResponse){
            TSearchResponse r = (TSearchResponse) response.getResult();
            // Checked before a SearchServiceResult is built, so activation problems are reported
            // as unauthorized rather than as a failed search.
            if (r.Status == TSearchResponseStatus.ACTIVATION_REQUIRED){
                return new UnauthorizedErrorResult();
            }
            return (new SearchServiceResult((TSearchResponse)response.getResult()));
        } else {
            return super.createServiceResult(response);
        }
    }

    @Override
    public void onSuccess(ServiceResult serviceResult) {
        callback.onSearchResult(((SearchServiceResult) serviceResult).getResult(), page);
    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        if (errorHandler != null) {
            errorHandler.handleError(serviceResult);
        }
    }
}
