/*
 * Classification used from SDK 8 on: EDGE, GPRS and iDEN subtypes count as 2G, and plain mobile
 * plus its DUN, HIPRI, MMS and SUPL types count as mobile carrier; anything else returns false.
 */
package com.tortevio.aquarius.utils;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class NetworkUtilsConstants implements NetworkUtilsConstantsStrategy.Constants {
    @Override
    public boolean is2GSubType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean willUseMobileCarrier(int activeNetworkType) {
        switch (activeNetworkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return true;
            default:
                return false;
        }
    }
}
