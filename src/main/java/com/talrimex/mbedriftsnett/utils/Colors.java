/*
 * Opaque ARGB color ints for text and list backgrounds, computed once with Color.rgb and shared as
 * constants.
 */
package com.talrimex.mbedriftsnett.utils;

import android.graphics.Color;

public class Colors {

    public static final int textBlack = Color.rgb(0, 0, 0);
    public static final int textBlue = Color.rgb(0, 174, 234);
    public static final int textListSubtextGrey = Color.rgb(165, 165, 165);
    public static final int bgListGrey = Color.rgb(222, 222, 222);

}
