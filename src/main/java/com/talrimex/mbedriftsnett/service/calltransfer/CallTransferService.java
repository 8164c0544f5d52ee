/*
 * Sends one call transfer to the server and reports whether it was accepted. transferCall throws
 * MissingTransferToValueException for a transfer that has no target. Otherwise it posts the XML
 * from CallTransferXmlWriter to rest/calltransfer/transfer, using connection settings taken from
 * the context. It returns true only when the response result is OK, and request failures surface
 * as RequestExecutorException.
 */
package com.talrimex.mbedriftsnett.service.calltransfer;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.domain.CallTransfer;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TTransferResult;
import com.talrimex.mbedriftsnett.transport.TTransferResultType;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;

class CallTransferService {
    private static final String PATH_CALL_TRANSFER = "rest/calltransfer/transfer";

    public boolean transferCall(Context context, CallTransfer callTransfer) throws MissingTransferToValueException, RequestExecutorException {
        assertTransferToExists(callTransfer);
        Request request = RequestUtils.createPostRequest(PATH_CALL_TRANSFER, CallTransferXmlWriter.toXml(callTransfer));
        TTransferResult result = (TTransferResult) RequestExecutorFactory.create(new ConnectionConfig(AndroidSettings.getInstance(context))).execute(request);
        return result.result == TTransferResultType.OK;
    }

    private void assertTransferToExists(CallTransfer callTransfer) {
        if (callTransfer.getTransferTo() == null)
            throw new MissingTransferToValueException();
    }
}
