/*
 * Allows a transfer only for a non-null call that has no error code, no error message and a known
 * number.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

import com.talrimex.mbedriftsnett.domain.ActiveCall;

public class CallStateLogic {

    public static boolean canTransferCall(ActiveCall activeCall) {
        if (activeCall == null) {
            return false;
        }

        return activeCall.errorCode == null && activeCall.errorMessage == null && activeCall.number != null;
    }

}
