/*
 * Told only whether a presence change succeeded or failed, with no payload.
 */
package com.talrimex.mbedriftsnett.service.status;

public interface SetPresenceServiceCallback {

    void onSuccess();

    void onFailure();
}
