package com.talrimex.mbedriftsnett.dialer.service;

import android.content.Context;
import android.content.Intent;

class DialerIndexServiceIntent {

    private static final String ACTION_INDEX = "com.talrimex.mbedriftsnett.dialer.ACTION_INDEX";

    public static Intent create(Context context) {
        // Explicit: from Android O a manifest receiver gets no implicit broadcast
        return new Intent(ACTION_INDEX).setClass(context, DialerIndexServiceBroadcastReceiver.class);
    }
}
