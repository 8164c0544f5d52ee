/*
 * Copies name and number from a transport switchboard number into a new SwitchBoardNumber,
 * returning null for a null input.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.SwitchBoardNumber;
import com.talrimex.mbedriftsnett.transport.TSwitchBoardNumber;

class SwitchBoardNumberMarshaller {
    public static SwitchBoardNumber toSwitchBoardNumber(TSwitchBoardNumber switchBoardNumber) {
        if(switchBoardNumber == null)
            return null;

        SwitchBoardNumber number = new SwitchBoardNumber();
        number.name = switchBoardNumber.name;
        number.number = switchBoardNumber.number;
        return number;
    }
}
