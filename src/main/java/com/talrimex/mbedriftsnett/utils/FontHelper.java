/*
 * Keeps one lazily created FontHelper whose constructor loads two typefaces from the app assets
 * into the static NORMAL and LIGHT fields. Those fields stay null until instance or the
 * constructor has run once.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper {

    private static FontHelper INSTANCE = null;

    public static Typeface NORMAL;
    public static Typeface LIGHT;

    public FontHelper(Context context) {
        NORMAL = Typeface.createFromAsset(context.getAssets(), "Telenor.otf");
        LIGHT = Typeface.createFromAsset(context.getAssets(), "TelenorLight.otf");
    }

    public static FontHelper instance(Context context) {
        // Only the first caller's context is used; later calls return the cached object without
        // reloading the fonts.
        if (INSTANCE == null) {
            INSTANCE = new FontHelper(context);
        }
        return INSTANCE;
    }

    public void typeFaceTextView(TextView view, Typeface typeface) {
        view.setTypeface(typeface);
    }


}
