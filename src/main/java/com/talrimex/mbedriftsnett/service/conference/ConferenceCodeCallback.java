/*
 * Callback with three outcomes of getting a conference code: success with the code, failure, or
 * unavailable.
 */
package com.talrimex.mbedriftsnett.service.conference;

public interface ConferenceCodeCallback {
    void onConferenceCodeSuccess(String conferenceCode);

    void conferenceCodeFailure();

    void onConferenceCodeUnavailable();
}
