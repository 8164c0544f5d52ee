/*
 * Asks the server to place a call to a given destination. Each call builds a GET request on the
 * phone-control path with the destination as a query parameter. It sends that request through a
 * request executor made from the settings given at construction.
 */
package com.talrimex.mbedriftsnett.service.clicktocall;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.push.MBRequestExecutor;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.talrimex.mbedriftsnett.utils.Settings;

public class ClickToCallService {

    private static final String PATH_CLICK_TO_CALL = "rest/phonecontrol/call";
    private final Settings settings;

    public ClickToCallService(Settings settings) {
        this.settings = settings;
    }

    /**
     * A fresh executor is created on every call from the stored settings. Any failure comes back
     * as RequestExecutorException.
     */
    public void call(String destination) throws RequestExecutorException {
        Request request = RequestUtils.createGetRequest(PATH_CLICK_TO_CALL);
        request.addParam("destination", destination);
        MBRequestExecutor requestExecutor = RequestExecutorFactory.create(new ConnectionConfig(settings));
        // The returned value is ignored, so only an exception signals that the call request
        // failed.
        requestExecutor.execute(request);
    }
}
