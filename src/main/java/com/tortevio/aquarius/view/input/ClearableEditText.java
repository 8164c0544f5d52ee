/*
 * Text field whose right-side icon clears the input. Pressing the icon does nothing. Releasing or
 * cancelling the touch on it sets the text to empty, which fires the inherited text watcher and
 * hides the icon because the field is now empty.
 */
package com.tortevio.aquarius.view.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class ClearableEditText extends ClickableCompoundEditText {

    public ClearableEditText(final Context context) {
        super(context);
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyleAttr,
                             final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onCompoundTouched() {
        // Do nothing
    }

    @Override
    protected void onCompoundTouchReleased() {
        setText("");
    }

}
