/*
 * Static helpers that assemble call-forwarding domain objects. They build single forwarding
 * elements with cleaned phone numbers, merge an edited element with its original, and combine
 * elements into a ForwardingInfo ready for ForwardingInfoXmlWriter.
 */
package com.talrimex.mbedriftsnett.service.callforwarding;

import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class ForwardingHelper {

    public static ForwardingElement createForwardingElement(ForwardingMode mode, String number, String delay) {
        ForwardingElement result = new ForwardingElement();
        result.delay = delay;
        // A null number stays null, so the writer later omits forwardTo; any other number is
        // passed through PhoneNumber.stripInvalidCharacters.
        result.number = number == null ? null : PhoneNumber.stripInvalidCharacters(number);
        result.mode = mode;
        return result;
    }

    public static ForwardingElement getUpdatedElement(ForwardingElement original, ForwardingElement update) {
        // Mutates and returns update itself. Only delay falls back to the original, so a null
        // number, mode or name in update stays null.
        update.delay = update.delay != null ? update.delay : original.delay;
        return update;
    }

    public static ForwardingInfo createForwardingInfo(Configuration configuration, ForwardingElement busy, ForwardingElement noReply) {
        ForwardingInfo result = new ForwardingInfo();
        // switchBoardNumber and presence come from the existing configuration, while busy and
        // no-reply come from the caller. Both configuration and configuration.callForwarding must
        // be non-null.
        result.switchBoardNumber = configuration.callForwarding.switchBoardNumber;
        result.presence = configuration.callForwarding.presence;
        result.busy = busy;
        result.noreply = noReply;
        return result;
    }

}
