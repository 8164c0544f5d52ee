/*
 * Converts transport call-forwarding settings into a domain ForwardingInfo. The switchboard number
 * is copied, and each of the three forwarding slots (busy, no reply and presence) is converted on
 * its own by the helpers below. Mode translation here is lenient: a null or unlisted mode gives
 * null rather than an exception, so an incomplete slot still produces an element.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.transport.TForwardingElement;
import com.talrimex.mbedriftsnett.transport.TForwardingInfo;
import com.talrimex.mbedriftsnett.transport.TForwardingMode;

class ForwardingInfoMarshaller {
    public static ForwardingInfo toForwardingInfo(TForwardingInfo tForwardingInfo) {
        if (tForwardingInfo == null) {
            return null;
        }
        ForwardingInfo forwardingInfo = new ForwardingInfo();
        forwardingInfo.switchBoardNumber = tForwardingInfo.switchBoardNumber;
        // A slot missing from the transport data stays null in the domain object. The other slots
        // are unaffected.
        forwardingInfo.busy = toForwardingElement(tForwardingInfo.busy);
        forwardingInfo.noreply = toForwardingElement(tForwardingInfo.noreply);
        forwardingInfo.presence = toForwardingElement(tForwardingInfo.presence);
        return forwardingInfo;
    }

    /**
     * A null element gives null. Otherwise name, number, mode and delay are copied, with the mode
     * translated leniently.
     */
    private static ForwardingElement toForwardingElement(TForwardingElement tForwardingElement) {
        if (tForwardingElement == null) {
            return null;
        }
        ForwardingElement forwardingElement = new ForwardingElement();
        forwardingElement.name = tForwardingElement.forwardToName;
        forwardingElement.number = tForwardingElement.forwardTo;
        forwardingElement.mode = toForwardingMode(tForwardingElement.mode);
        forwardingElement.delay = tForwardingElement.delay;
        return forwardingElement;
    }

    /**
     * A null mode returns null before the switch, avoiding the NullPointerException a switch on a
     * null enum would throw.
     */
    private static ForwardingMode toForwardingMode(TForwardingMode tForwardingMode) {
        if (tForwardingMode == null) {
            return null;
        }
        switch (tForwardingMode) {
            case PA:
                return ForwardingMode.PA;
            case VOICEMAIL:
                return ForwardingMode.VOICEMAIL;
            case SWITCHBOARD:
                return ForwardingMode.SWITCHBOARD;
            case USER_DEFINED:
                return ForwardingMode.USER_DEFINED;
            case DISABLED:
                return ForwardingMode.DISABLED;
        }
        return null;
    }
}
