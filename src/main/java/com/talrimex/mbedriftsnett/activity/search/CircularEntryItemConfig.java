/*
 * Builds a TextDrawable that is one button-height wide and tall, showing the given letter in bold,
 * upper-cased white text over the given color. buildRect draws a rectangle, not a round shape.
 */
package com.talrimex.mbedriftsnett.activity.search;

import android.content.Context;
import android.graphics.Color;

import com.amulyakhare.textdrawable.TextDrawable;
import com.talrimex.mbedriftsnett.R;

public class CircularEntryItemConfig {

    public static TextDrawable getDefaultTextDrawable(final Context context, final String letter, final int color) {

        return TextDrawable.builder()
                .beginConfig()
                .width((int) context.getResources().getDimension(R.dimen.button_height))
                .height((int) context.getResources().getDimension(R.dimen.button_height))
                .textColor(Color.WHITE)
                .fontSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_xlarge))
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRect(letter, color);
    }
}
