package com.talrimex.mbedriftsnett.dialer.service;

import android.content.Intent;

class DialerIndexServiceIntent {

    private static final String ACTION_INDEX = "com.talrimex.mbedriftsnett.dialer.ACTION_INDEX";

    public static Intent create() {
        return new Intent(ACTION_INDEX);
    }
}
