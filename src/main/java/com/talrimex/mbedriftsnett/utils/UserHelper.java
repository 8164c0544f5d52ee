package com.talrimex.mbedriftsnett.utils;

import android.content.Context;

import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.activity.terms.AcceptTermsStore;
import com.talrimex.mbedriftsnett.callog.CallLogDatabase;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferDatabase;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.fragment.search.NumberEntryDatabase;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;

import java.util.Locale;

/**
 * Helper class for anything related to a user
 */
public class UserHelper {

    public static final String SUBID_UNKNOWN = "unknown";

    /** Clear the token */
    public static void clearToken(final Context context){
        AndroidSettings.getInstance(context).clearToken();
    }


    /**
     * Clean up all data for a user.
     */
    public static void clearAllUserData(final Context context){
        clearUserContextData(context);
        AcceptTermsStore.getInstance(context).clear();
        new FavoritesDatabase(context).clear();
        new CallTransferDatabase(context).clear();
        new NumberEntryDatabase(context).clear();
    }

    /**
     * Clears settings, call log and stored configuration, but keeps the accepted terms.
     */
    private static void clearUserContextData(final Context context) {
        AndroidSettings.getInstance(context).clear();
        // restore the default language
        AndroidSettings.getInstance(context).setSelectedLanguage(Locale.getDefault().getLanguage());
        new CallLogDatabase(context).clear();
        ConfigurationPersistor.storeConfiguration(context,null );
    }



    /**
     * Extracts the subscription id, the first of three '#'-separated parts.
     *
     * @param xSbiIdHeader value holding the subscription id
     * @return subscriptionId, "none" if the value is empty, {@link #SUBID_UNKNOWN} if it has no three parts
     */
    public static String extractSubscriptionId(String xSbiIdHeader) {
        if (StringUtils.isEmpty(xSbiIdHeader)) {
            return "none";
        }
        String[] split = xSbiIdHeader.split("#");
        if (split == null || split.length != 3) {
            return SUBID_UNKNOWN;
        }
        return split[0];
    }


    public static boolean evalSubscriptionIdIsChanged(String oldSubcriptionId, String newSubcriptionId) {
        if( oldSubcriptionId == null){
            return true;
        }
        boolean changed = !oldSubcriptionId.equals(newSubcriptionId);
        return changed;
    }

    public static boolean isRegistered(final Context context) {
        // is registered if token and cached information exists.
        return AndroidSettings.getInstance(context).hasToken()
                && ConfigurationPersistor.getConfiguration(context) != null;
    }
}
