/*
 * Replaces the JVM default locale and the context's resource configuration with the language code
 * stored in AndroidSettings, so resources and locale-based formatting use that language from then
 * on.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * Shows the app in the language chosen in the settings, whatever the phone's language.
     */
    public static void overrideSystemLocale(Context context) {
        Locale locale = new Locale(AndroidSettings.getInstance(context).getCurrentLanguageCode());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy, so only the locale differs from the current configuration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
