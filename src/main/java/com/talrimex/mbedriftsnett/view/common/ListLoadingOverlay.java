package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Covers a list while its content loads: a centred spinner over the whole area.
 */
public class ListLoadingOverlay extends FrameLayout {

    public ListLoadingOverlay(Context context) {
        this(context, null);
    }

    public ListLoadingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
