/*
 * Receives a call-state value from SimplePhoneStateListener, without the incoming number.
 */
package com.talrimex.mbedriftsnett.utils;

public interface PhoneStateCallback {
    public void onCallStateChanged(int state);

}
