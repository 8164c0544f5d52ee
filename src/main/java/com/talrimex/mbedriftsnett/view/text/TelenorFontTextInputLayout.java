/*
 * Text input layout whose one-argument setTypeface ignores the given typeface outside the layout
 * editor and applies the regular-style font file from the app's assets instead. Each constructor
 * calls init once the base layout is built, which passes the current typeface through that
 * override so the layout starts in the regular font; in edit mode the given typeface is passed on
 * unchanged.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

public class TelenorFontTextInputLayout extends TextInputLayout {

    public TelenorFontTextInputLayout(Context context) {
        super(context);
        init();
    }

    public TelenorFontTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelenorFontTextInputLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(getTypeface());
    }

    @Override
    public void setTypeface(@Nullable Typeface tf) {
        super.setTypeface(!isInEditMode() ? Typeface.createFromAsset(
                getContext().getApplicationContext().getAssets(),
                TelenorFontHelper.getFontNameForStyle(getContext(), Typeface.NORMAL)
        ) : tf);
    }
}
