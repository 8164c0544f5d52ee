/*
 * Narrower classification for SDK levels below 8: only EDGE and GPRS count as 2G, and only plain
 * TYPE_MOBILE counts as mobile.
 */
package com.tortevio.aquarius.utils;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class NetworkUtilsConstantsPreFroyo implements NetworkUtilsConstantsStrategy.Constants {
    @Override
    public boolean is2GSubType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean willUseMobileCarrier(int activeNetworkType) {
        return activeNetworkType == ConnectivityManager.TYPE_MOBILE;
    }
}
