/*
 * Outcomes that a call transfer reports, including whether a transfer by SMS was confirmed or
 * cancelled.
 */
package com.talrimex.mbedriftsnett.service.calltransfer;

public interface TransferCallCallback {
    void onSuccess();
    void onFailure();
    void onRequestedTransferBySmsConfirmed();
    void onRequestedTransferBySmsCancelled();
}
