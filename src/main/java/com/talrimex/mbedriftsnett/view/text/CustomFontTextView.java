/*
 * Text view that takes its typeface from a font file in the app's assets, named by the first
 * attribute of the CustomFontTextView styleable in the layout XML. Every constructor ends by
 * calling init, which reads that attribute, loads the file with Typeface.createFromAsset and
 * applies it. The one-argument constructor passes no attribute set, so a view built in code keeps
 * the default typeface.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.talrimex.mbedriftsnett.R;

/**
 * Helper class to add font to the text view with custom font resource.
 * For eg you see how to add the following code into the layout xml file
 * <com.talrimex.mbedriftsnett.view.text.CustomFontTextView
     ....
     ....
     android:textSize="16sp"
     android:textAlignment="center"
     custom:font="Quicksand-Regular.otf" />
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context,AttributeSet attrs) {
        createTypefaceFromAttr(context, attrs);
    }

    private void createTypefaceFromAttr(Context context,AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 is the first attribute declared in the CustomFontTextView styleable, read as
            // a string; the typed array is recycled only after the font has been applied.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView, 0, 0);
            String fontName = a.getString(0);
            setFontAssetName(fontName);
            a.recycle();
        }

    }

    private void setFontAssetName(String fontName) {
        // A missing or empty attribute skips loading, so the default typeface stays.
        if (!TextUtils.isEmpty(fontName)) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
            // In the layout editor the typeface is not set, so the preview shows the default font.
            if (myTypeface != null && !isInEditMode()) {
                setTypeface(myTypeface);
            }
        }
    }

}
