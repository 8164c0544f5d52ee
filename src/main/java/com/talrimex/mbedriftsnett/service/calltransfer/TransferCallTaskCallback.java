/*
 * Turns the response of a call transfer request into a result and routes it to a
 * TransferCallCallback. A TTransferResult becomes a TransferCallResult that counts as a delivered
 * response even when the server refused the transfer, so onSuccess chooses between the listener's
 * onSuccess and onFailure. On failure, a communication error hands over to the subclass's backup
 * transfer instead of reporting. Any other error goes to the error handler and then to the
 * listener.
 */
package com.talrimex.mbedriftsnett.service.calltransfer;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.CommunicationError;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.service.UnknownErrorResult;
import com.talrimex.mbedriftsnett.transport.TTransferResult;
import com.talrimex.mbedriftsnett.transport.TTransferResultType;

abstract class TransferCallTaskCallback extends DefaultTaskCallback {
    private final TransferCallCallback transferCallCallback;

    public TransferCallTaskCallback(ErrorHandler errorHandler, TransferCallCallback transferCallCallback) {
        super(errorHandler);
        this.transferCallCallback = transferCallCallback;
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        Object object = response.getResult();

        // Any other payload, null included, gets the default conversion.
        if (object instanceof TTransferResult) {
            return createTransferCallResult((TTransferResult) object);
        }
        return super.createServiceResult(response);
    }

    private ServiceResult createTransferCallResult(TTransferResult result) {
        if(result.result == TTransferResultType.OK) {
            return new TransferCallResult(true);
        } else {
            return new TransferCallResult(false);
        }
    }

    @Override
    public void onFailure(ServiceResult result) {

        // Only an UnknownErrorResult that wraps a CommunicationError takes this path, and the
        // listener is not called here, so reporting is left to transferByBackupSolution.
        if(isCommunicationError(result)) {
            transferByBackupSolution();

        } else {
            errorHandler.handleError(result);
            transferCallCallback.onFailure();
        }
    }

    private boolean isCommunicationError(ServiceResult result) {
        return result instanceof UnknownErrorResult && ((UnknownErrorResult) result).getError() instanceof CommunicationError;
    }

    @Override
    public void onSuccess(ServiceResult result) {
        // Relies on every success result being a TransferCallResult; any other type would throw
        // ClassCastException here.
        final TransferCallResult callResult = (TransferCallResult) result;
        
        if (callResult.serverTransferSuccess) {
            transferCallCallback.onSuccess();
        } else {
            transferCallCallback.onFailure();
        }
    }

    protected abstract void transferByBackupSolution();


    /**
     * wasSuccess is always true, so a refused transfer still reaches onSuccess, while
     * serverTransferSuccess carries the server's verdict.
     */
    static class TransferCallResult implements ServiceResult {
        final boolean serverTransferSuccess;

        TransferCallResult(boolean serverTransferSuccess) {
            this.serverTransferSuccess = serverTransferSuccess;
        }

        @Override
        public boolean wasSuccess() {
            return true;
        }
    }
}
