/*
 * Maps the transport queue state to QueueState: LOGGED_IN and LOGGED_OUT carry over, and null or
 * any other constant becomes null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.transport.TQueueState;

class QueueStateMarshaller {

    public static QueueState toQueueState(TQueueState state) {
        if(state == null)
            return null;

        switch (state) {
            case LOGGED_OUT:
                return QueueState.LOGGED_OUT;
            case LOGGED_IN:
                return QueueState.LOGGED_IN;
            default:
                return null;
        }
    }
}
