/*
 * Runs an optional extra command and then transfers the call to the given target. This lets a
 * caller chain one action in front of the transfer.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import com.talrimex.mbedriftsnett.utils.PermissionException;

/**
 * Command representing a call transfer
 */
public class CallTransferCommand  implements Command {

    private final CallTransfer callTransfer;
    private final Object transferTo;
    private final Command extraCommand;


    public CallTransferCommand(CallTransfer callTransfer, Object transferTo, Command extraCommand) {
        this.callTransfer = callTransfer;
        this.transferTo = transferTo;
        this.extraCommand = extraCommand;
    }


    @Override
    public void execute() throws PermissionException {
        // A null extraCommand is skipped. If extraCommand throws PermissionException, doTransfer
        // is never reached and the transfer does not happen.
        if (extraCommand != null) {
            extraCommand.execute();
        }

        callTransfer.doTransfer(transferTo);
    }
}
