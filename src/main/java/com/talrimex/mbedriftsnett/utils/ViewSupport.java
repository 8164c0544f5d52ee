/*
 * Sets a view's background through ViewCompat, which picks the call that fits the running API
 * level.
 */
package com.talrimex.mbedriftsnett.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewSupport {

    private ViewSupport() {
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
