/*
 * Converts one transport forwarding element, holding a mode, a target name, a target number and a
 * delay, into a domain ForwardingElement. Mode translation is strict: inputs it cannot translate
 * raise an exception instead of giving null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.transport.TForwardingElement;
import com.talrimex.mbedriftsnett.transport.TForwardingMode;

class ForwardingElementMarshaller {
    public static ForwardingElement toForwardElement(TForwardingElement tForwardingElement) {
        if (tForwardingElement != null) {
            ForwardingElement forwardingElement = new ForwardingElement();
            forwardingElement.mode = toMode(tForwardingElement.mode);
            forwardingElement.name = tForwardingElement.forwardToName;
            forwardingElement.number = tForwardingElement.forwardTo;
            forwardingElement.delay = tForwardingElement.delay;
            return forwardingElement;
        } else {
            return null;
        }
    }
     /**
      * Unlike the converter in ForwardingInfoMarshaller, which returns null, this one throws. An
      * unlisted constant raises IllegalArgumentException, and a null mode raises
      * NullPointerException, because switching on a null enum throws.
      */
     private static ForwardingMode toMode(TForwardingMode tForwardingMode) {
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
             default:
                 throw new IllegalArgumentException("unknown transport mode: " + tForwardingMode);
         }
     }
}
