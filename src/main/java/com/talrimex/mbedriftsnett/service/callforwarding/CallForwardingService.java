/*
 * Sends the call-forwarding configuration to the backend as an XML POST body built by
 * ForwardingInfoXmlWriter from a ForwardingInfo.
 */
package com.talrimex.mbedriftsnett.service.callforwarding;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.talrimex.mbedriftsnett.utils.Settings;

public class CallForwardingService {
    private static final String PATH_CALL_FORWARDING = "rest/phase2/configuration/call-forwarding";

    private final Settings settings;

    public CallForwardingService(Settings settings) {
        this.settings = settings;
    }

    public void setCallForwarding(ForwardingInfo forwardingInfo) throws RequestExecutorException {
        Request request = RequestUtils.createPostRequest(PATH_CALL_FORWARDING, ForwardingInfoXmlWriter.toXml(forwardingInfo));
        // A new executor is built from the current settings on each call, and the response value
        // is not used. If serialization failed, toXml returned an empty string, and that empty
        // body is still posted.
        RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request);
    }
}
