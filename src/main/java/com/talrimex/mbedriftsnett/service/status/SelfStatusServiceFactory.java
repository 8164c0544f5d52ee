/*
 * Creates the status service from a context. It fetches the `AndroidSettings` singleton and wraps
 * it in a new `SelfStatusServiceImpl`, so each call returns a separate instance with its own
 * cache.
 */
package com.talrimex.mbedriftsnett.service.status;

import android.content.Context;

import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.Settings;

public class SelfStatusServiceFactory {
    public static SelfStatusService createSelfStatusService(Context context) {
        AndroidSettings settings = AndroidSettings.getInstance(context);
        return createSelfStatusService(context, settings);
    }

    private static SelfStatusService createSelfStatusService(Context context, Settings settings) {
        return new SelfStatusServiceImpl(context, settings);
    }
}
