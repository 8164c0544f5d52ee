/*
 * Picks the network classification for the running Android version; NetworkUtils calls getInstance
 * once per instance.
 */
package com.tortevio.aquarius.utils;

import android.os.Build;

/**
 * Helper class for NetworkUtils
 *
 * @see NetworkUtils
 */
public class NetworkUtilsConstantsStrategy {

    /**
     * SDK_INT is read at run time and a new object is returned on each call; level 8 and above get
     * NetworkUtilsConstants.
     */
    public static Constants getInstance() {
        if (Build.VERSION.SDK_INT < 8) {
            return new NetworkUtilsConstantsPreFroyo();
        }
        else {
            return new NetworkUtilsConstants();
        }
    }

    public interface Constants {
        public boolean is2GSubType(int subtype);
        public boolean willUseMobileCarrier(int activeNetworkType);
    }

}
