package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Stylizes given text view
 */
class PreferenceStyle {

    /**
     * Sets font style of @param view
     *
     * @param context
     * @param view
     * @param style   For example {@link Typeface#NORMAL }, {@link Typeface#BOLD}
     */
    static void setStyle(Context context, TextView view, int style) {
        Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), TelenorFontHelper.getFontNameForStyle(context, style));
        view.setTypeface(typeface);
    }
}
