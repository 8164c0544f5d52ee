/*
 * Converts the response of a conference code request and passes the outcome to a
 * ConferenceCodeCallback. A TConferenceCodeResponse is wrapped in a result that always counts as
 * success, so its Status string picks the listener method in onSuccess. Failures tell the listener
 * first and then the error handler.
 */
package com.talrimex.mbedriftsnett.service.conference;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.transport.TConferenceCodeResponse;
import com.talrimex.mbedriftsnett.utils.Log;

class ConferenceCodeRequestCallback extends DefaultTaskCallback {
    public static final String CODE_OK = "OK";
    public static final String CODE_ERROR_UNAVAILABLE = "ERROR_UNAVAILABLE";

    private static final Log logger = new Log();
    private final ConferenceCodeCallback callback;

    public ConferenceCodeRequestCallback(ConferenceCodeCallback callback, ErrorHandler errorHandler) {
        super(errorHandler);
        this.callback = callback;
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        // A null response, or a payload of another type, falls through to the default conversion.
        return response != null && response.getResult() instanceof TConferenceCodeResponse ?
                new ConferenceCodeResult((TConferenceCodeResponse) response.getResult()) :
                super.createServiceResult(response);
    }

    @Override
    public void onSuccess(ServiceResult result) {
        final TConferenceCodeResponse r = ((ConferenceCodeResult) result).response;
        // With the constants on the left, a null Status cannot throw. Status "OK" sends the Code
        // to the listener, and "ERROR_UNAVAILABLE" reports that it is unavailable.
        if (CODE_OK.equals(r.Status)) {
            callback.onConferenceCodeSuccess(r.Code);
        } else if (CODE_ERROR_UNAVAILABLE.equals(r.Status)) {
            callback.onConferenceCodeUnavailable();
        } else {
            // Any other status, null included, is only logged, and the listener gets no call.
            logger.e("unknown conference status: " + r.Status);
        }
    }

    @Override
    public void onFailure(ServiceResult result) {
        callback.conferenceCodeFailure();
        errorHandler.handleError(result);
    }

    private static class ConferenceCodeResult implements ServiceResult {
        private final TConferenceCodeResponse response;

        public ConferenceCodeResult(TConferenceCodeResponse response) {
            this.response = response;
        }

        @Override
        public boolean wasSuccess() {
            return true;
        }
    }
}
