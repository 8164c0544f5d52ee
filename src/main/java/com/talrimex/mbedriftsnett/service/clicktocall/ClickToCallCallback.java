/*
 * Signals that a click-to-call request ended, without saying whether it succeeded.
 */
package com.talrimex.mbedriftsnett.service.clicktocall;

public interface ClickToCallCallback {
    void onClickToCallFinished();
}
