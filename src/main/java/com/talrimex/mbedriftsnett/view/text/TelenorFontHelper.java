/*
 * Maps a Typeface style constant to a font file name held in a string resource: BOLD gives the
 * bold name, ITALIC the regular italic name, and any other value, including NORMAL and
 * BOLD_ITALIC, the regular name.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;

import com.talrimex.mbedriftsnett.R;

class TelenorFontHelper {

    static String getFontNameForStyle(Context context, int style) {
        if (style == Typeface.BOLD) {
            return context.getResources().getString(R.string.font_name_telenor_bold);

        } else if (style == Typeface.ITALIC) {
            return context.getResources().getString(R.string.font_name_telenor_regular_italic);

        } else {
            return context.getResources().getString(R.string.font_name_telenor_regular);
        }
    }
}
