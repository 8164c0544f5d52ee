/*
 * Translates domain forwarding modes back to their transport enum for outgoing requests. A null
 * mode gives null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.transport.TForwardingMode;

public class ForwardingModeMarshaller {
    public static TForwardingMode toTransport(ForwardingMode domainMode) {
        if (domainMode == null) {
            return null;
        }
        switch (domainMode) {
            case PA:
                return TForwardingMode.PA;
            case VOICEMAIL:
                return TForwardingMode.VOICEMAIL;
            case SWITCHBOARD:
                return TForwardingMode.SWITCHBOARD;
            case USER_DEFINED:
                return TForwardingMode.USER_DEFINED;
            case DISABLED:
                return TForwardingMode.DISABLED;
            // PROVIDE_NUMBER has no transport constant and is sent as USER_DEFINED. Reading it
            // back through ForwardingInfoMarshaller therefore gives USER_DEFINED, not
            // PROVIDE_NUMBER.
            case PROVIDE_NUMBER:
                return TForwardingMode.USER_DEFINED;
            // Thrown only for a domain constant not listed above.
            default:
                throw new IllegalArgumentException("unknown mode: " + domainMode);
        }
    }
}
