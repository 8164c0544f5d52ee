/*
 * Checkbox whose label font comes from an asset file chosen by style. After the base constructor,
 * init sends the current typeface and style through the overridden setTypeface, which loads the
 * mapped file, for example the italic file for ITALIC, and passes NORMAL to the base class; in the
 * layout editor the given typeface is kept.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class TelenorFontCheckbox extends AppCompatCheckBox {

    public TelenorFontCheckbox(Context context) {
        super(context);
        init();
    }

    public TelenorFontCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelenorFontCheckbox(Context context, AttributeSet attrs, int defStyle) {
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
