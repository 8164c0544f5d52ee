/*
 * Places a phone call to a fixed number through CallUtils, optionally running another command
 * first.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import android.content.Context;

import com.talrimex.mbedriftsnett.utils.CallUtils;
import com.talrimex.mbedriftsnett.utils.PermissionException;

public class CallCommand implements Command {

    private final Context context;
    private final String phoneNumber;
    private final Command extraCallAction;

    public CallCommand(Context context, String phoneNumber, Command extraCallAction) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.extraCallAction = extraCallAction;
    }

    @Override
    public void execute() throws PermissionException {
        // The extra command runs before dialing. If it throws PermissionException, the call is not
        // placed and the exception reaches the caller.
        if (extraCallAction != null) {
            extraCallAction.execute();
        }
        CallUtils.callNumber(context, phoneNumber);
    }
}
