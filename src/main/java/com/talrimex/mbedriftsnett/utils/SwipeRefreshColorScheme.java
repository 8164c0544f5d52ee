/*
 * Returns a new array of four color resource ids, swipe_a to swipe_d, in that order.
 */
package com.talrimex.mbedriftsnett.utils;

import com.talrimex.mbedriftsnett.R;

public class SwipeRefreshColorScheme {
    public static int[] create() {
        return new int[]{R.color.swipe_a, R.color.swipe_b, R.color.swipe_c, R.color.swipe_d};
    }
}
