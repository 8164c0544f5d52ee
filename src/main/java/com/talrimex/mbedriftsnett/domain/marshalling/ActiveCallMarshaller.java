/*
 * Turns a transport active-call record into a domain ActiveCall, copying the number and message
 * and translating the error code enum.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.ActiveCall;
import com.talrimex.mbedriftsnett.domain.parcel.ActiveCallErrorCode;
import com.talrimex.mbedriftsnett.transport.TActiveCall;

class ActiveCallMarshaller {
    public static ActiveCall toActiveCall(TActiveCall activeCall) {
        if (activeCall == null) {
            return null;
        }
        ActiveCall ac = new ActiveCall();
        ac.number = activeCall.number;
        ac.errorCode = getErrorCode(activeCall);
        ac.errorMessage = activeCall.errorMessage;
        return ac;
    }

    /**
     * Only MULTIPLE_CALLS and OTHER are translated. A null code, or any other constant, leaves the
     * domain error code null rather than throwing.
     */
    private static ActiveCallErrorCode getErrorCode(TActiveCall activeCall) {
        if (activeCall.errorCode != null) {
            switch (activeCall.errorCode) {
                case MULTIPLE_CALLS:
                    return ActiveCallErrorCode.MULTIPLE_CALLS;
                case OTHER:
                    return ActiveCallErrorCode.OTHER;
            }
        }
        return null;
    }


}
