/*
 * Converts between density-independent pixels and physical pixels using the display's metrics.
 */
package com.tortevio.aquarius.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static int getDpInPixels(Context context, int dp) {
        // With densityDpi 320 the factor is 320/160 = 2.0, so 10 dp gives 20 px; the cast drops
        // any fraction.
        return (int) (dp * (getDensity(context) / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    private static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dpToPixels(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int pixelsToDp(Resources resources, int pixels) {
        // Divides by the density scale and truncates, e.g. 30 px at 2.0 gives 15 dp.
        return (int) (pixels / resources.getDisplayMetrics().density);
    }

}
