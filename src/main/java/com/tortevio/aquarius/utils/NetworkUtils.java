/*
 * Wraps ConnectivityManager and TelephonyManager to answer connection questions, switch the
 * network preference and log network states. Each check asks for the active network afresh, so
 * results reflect the moment of the call. The sets of subtypes counted as 2G and of types counted
 * as mobile come from the version-specific strategy chosen when the object is built.
 */
package com.tortevio.aquarius.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.log.AquariusLog;
import com.tortevio.aquarius.utils.log.LogBase;

/**
 * Main interface for network types and state
 */
public class NetworkUtils {
    /**
     * Mobile country code; an operator string starts with it, e.g. 24201 begins with 242.
     */
    private static final String MCC_NORWAY = "242";

    private LogBase mLogger = new AquariusLog();
    /**
     * Picked once per instance according to the running SDK level.
     */
    private final NetworkUtilsConstantsStrategy.Constants strategy = NetworkUtilsConstantsStrategy.getInstance();

    private ConnectivityManager mConnectivityService;
    private TelephonyManager mTelephonyManager;

    public NetworkUtils(Context context) {
        mConnectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void forceMobile() {
        mConnectivityService.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
        mLogger.d("Force mobile network: Network preference is now: " + mConnectivityService.getNetworkPreference());
    }

    public void resetDefaultNetwork() {
        // Resetting means preferring Wi-Fi again.
        mConnectivityService.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        mLogger.d("Reset carrying network: Network preference is now: " + mConnectivityService.getNetworkPreference());
    }

    /**
     * Returns true if there is some kind of network behind, despite of isConnected of the given NetworkInfo instances
     */
    public boolean hasNetworkConnectivity() {
        NetworkInfo networkInfo = mConnectivityService.getActiveNetworkInfo();
        // Also true while still connecting, unlike hasConnectedNetwork.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public boolean hasConnectedNetwork() {
        NetworkInfo networkInfo = mConnectivityService.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean has3gOrWifiConnectivity() {
        NetworkInfo networkInfo = mConnectivityService.getActiveNetworkInfo();
        // Counts any connected network whose subtype is not in the 2G set.
        return networkInfo != null && networkInfo.isConnected() && !has2gConnectivity();
    }

    public boolean has2gConnectivity() {
        NetworkInfo networkInfo = mConnectivityService.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() &&
                strategy.is2GSubType(networkInfo.getSubtype());
    }

    public boolean willUseMobileCarrier() {
        NetworkInfo activeNetwork = mConnectivityService.getActiveNetworkInfo();

        // Returns false when nothing is active or connecting.
        if (!hasNetworkConnectivity()) return false;

        // Only the network type decides, using the strategy's list of mobile types.
        return strategy.willUseMobileCarrier(activeNetwork.getType());
    }

    public boolean isUsingNorwegianMobileNetwork() {
        String carrierId = mTelephonyManager.getNetworkOperator();
        // An empty or null operator string, e.g. with no network registration, gives false.
        return !TextUtils.isEmpty(carrierId) && carrierId.startsWith(MCC_NORWAY);
    }

    public void printActiveNetwork() {
        printNetwork(mConnectivityService.getActiveNetworkInfo());
    }

    public void printNetworks() {
        NetworkInfo[] allNetworks = mConnectivityService.getAllNetworkInfo();

        for (NetworkInfo networkInfo : allNetworks) {
            printNetwork(networkInfo);
        }
    }

    private void printNetwork(NetworkInfo networkInfo) {
        // getActiveNetworkInfo returns null when no network is active, which gets its own log
        // line.
        if (networkInfo != null) {
            mLogger.d("Type:    " + networkInfo.getTypeName() + "  state: " + networkInfo.getState().toString());
        } else {
            mLogger.d("Network info was null");
        }
    }
}
