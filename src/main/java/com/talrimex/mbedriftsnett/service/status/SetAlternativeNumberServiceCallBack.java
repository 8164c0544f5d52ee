/*
 * Told only whether setting the alternative number succeeded or failed.
 */
package com.talrimex.mbedriftsnett.service.status;

public interface SetAlternativeNumberServiceCallBack {
    void onSuccess();

    void onFailure();
}
