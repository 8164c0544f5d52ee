/*
 * Adapts the platform PhoneStateListener to a PhoneStateCallback, passing each call-state change
 * on and dropping the incoming number argument.
 */
package com.talrimex.mbedriftsnett.utils;

import android.telephony.PhoneStateListener;

public class SimplePhoneStateListener extends PhoneStateListener  {
    PhoneStateCallback callback;

    public SimplePhoneStateListener(PhoneStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        this.callback.onCallStateChanged(state);
    }

}
