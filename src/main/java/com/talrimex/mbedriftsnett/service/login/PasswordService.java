/*
 * Requests a password change by sending an SMS made of a keyword, a space and the password to a
 * fixed short number, after a minimum-length check.
 */
package com.talrimex.mbedriftsnett.service.login;

import android.telephony.SmsManager;

public class PasswordService {
    private static final String PASSWORD_SMS_KEYWORD = "PASSORD";
    private static final String PASSWORD_SMS_NUMBER = "1999";
    private static final int PASSWORD_LENGTH_MIN = 4;

    public void sendSetPasswordRequest(String password) throws InvalidPasswordException {
        // A null password, or one shorter than four characters, throws before any SMS is sent; for
        // example "abc" fails and "abcd" passes.
        if(!isValid(password)) throw new InvalidPasswordException();

        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(PASSWORD_SMS_NUMBER, null, PASSWORD_SMS_KEYWORD + " " + password, null, null);
    }

    public boolean isValid(String password) {
        return password != null && password.length() >= PASSWORD_LENGTH_MIN;
    }

    private static class InvalidPasswordException extends RuntimeException {
    }
}
