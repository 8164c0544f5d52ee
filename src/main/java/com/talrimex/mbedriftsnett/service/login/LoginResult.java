/*
 * Wraps a registration response as its security token plus an app-side status, translating the
 * transport code into this class's own enum.
 */
package com.talrimex.mbedriftsnett.service.login;

import com.talrimex.mbedriftsnett.transport.TRegistrationResponse;
import com.talrimex.mbedriftsnett.transport.TRegistrationResponseCode;

public class LoginResult {

    private final String token;
    private Status status;

    public enum Status {
        ERROR_TELENOR_ONLY, //User needs to have Telenor as mobile operator
        ERROR_NO_SUBSCRIPTION,
        ERROR_LOGIN_FAILED,

        OK,
        UNKNOWN;
    }

    /**
     * The token is copied as-is and may be null; a null transport throws NullPointerException
     * here.
     */
    public LoginResult(TRegistrationResponse transport) {
        token = transport.SecurityToken;
        status = toStatus(transport.Status);
    }

    private Status toStatus(TRegistrationResponseCode status) {

        // A missing code maps to UNKNOWN; without this check, switching on null would throw
        // NullPointerException.
        if(status == null) {
            return Status.UNKNOWN;
        }

        switch (status) {
            case ERROR_TELENOR_ONLY:
                return Status.ERROR_TELENOR_ONLY;
            case ERROR_LOGIN_FAILED:
                return Status.ERROR_LOGIN_FAILED;
            case ERROR_NO_SUBSCRIPTION:
                return Status.ERROR_NO_SUBSCRIPTION;
            case OK:
                return Status.OK;
            // Any transport code not listed above falls back to UNKNOWN.
            default:
                return Status.UNKNOWN;
        }
    }

    public String getToken() {
        return token;
    }

    public Status getStatus() {
        return status;
    }
}
