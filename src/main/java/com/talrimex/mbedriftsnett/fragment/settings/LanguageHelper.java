/*
 * Maps between the two language labels offered in settings, English first and Norwegian second,
 * and the locale prefix used for each.
 */
package com.talrimex.mbedriftsnett.fragment.settings;

import android.content.Context;

import com.talrimex.mbedriftsnett.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LanguageHelper {
    private static final String NORWEGIAN_LANG_PRFIX = "nb";

    public static List<String> getLanguages(Context context) {
        List<String> languages = new ArrayList<>();
        languages.add(context.getString(R.string.settings_language_en));
        languages.add(context.getString(R.string.settings_language_no));
        return languages;
    }

    /**
     * Any label other than the English one, including an unknown string, maps to "nb"; a null
     * label throws.
     */
    public static String lookupLocalePrefixForLanguageString(Context context, String languageString) {
        if (languageString.equals(context.getString(R.string.settings_language_en))) {
            return Locale.ENGLISH.getLanguage();
        } else {
            return NORWEGIAN_LANG_PRFIX;
        }
    }
}
