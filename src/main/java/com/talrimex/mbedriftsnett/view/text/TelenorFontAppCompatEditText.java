/*
 * Edit text whose two-argument setTypeface swaps the given typeface for a font file from the app's
 * assets, chosen by the requested style through getFontNameForStyle. The base class receives
 * NORMAL, so it adds no faked bold or slant on top of that file. init runs after the base
 * constructor and sends the current typeface and style through this override; in the layout editor
 * the given typeface is used as is.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class TelenorFontAppCompatEditText extends AppCompatEditText {

    public TelenorFontAppCompatEditText(Context context) {
        super(context);
        init();
    }

    public TelenorFontAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelenorFontAppCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTypeface(getTypeface(), getTypeface().getStyle());
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(!isInEditMode() ? Typeface.createFromAsset(
                getContext().getApplicationContext().getAssets(),
                TelenorFontHelper.getFontNameForStyle(getContext(), style)
                ) : tf, Typeface.NORMAL);
    }
}
