/*
 * Maps transport network states to the domain enum by identity comparison.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.NetworkState;
import com.talrimex.mbedriftsnett.transport.TNetworkState;

class NetworkStateMarshaller {

    /**
     * Null, or any constant other than the three listed, gives null without throwing.
     */
    public static NetworkState toNetworkState(TNetworkState networkState) {
        if (networkState == TNetworkState.ATTACHED) {
            return NetworkState.ATTACHED;
        } else if (networkState == TNetworkState.DETACHED) {
            return NetworkState.DETACHED;
        } else if (networkState == TNetworkState.IN_CALL) {
            return NetworkState.IN_CALL;
        }
        return null;
    }
}
