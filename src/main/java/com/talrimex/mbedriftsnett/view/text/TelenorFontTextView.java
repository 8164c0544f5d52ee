/*
 * Text view that renders with a font file chosen by style and can bold a range of its text. The
 * two-argument setTypeface maps the style to a file through getFontNameForStyle, loads it from
 * assets and hands NORMAL to the base class; init re-applies the current typeface through it after
 * construction.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

public class TelenorFontTextView extends AppCompatTextView {

    public TelenorFontTextView(Context context) {
        super(context);
        init();
    }

    public TelenorFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelenorFontTextView(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * Copies the current text with its spans and adds a bold span from startPos inclusive to
     * endPos exclusive; e.g. boldRange(0, 5) on "Hello world" bolds "Hello". Positions outside the
     * text make setSpan throw.
     */
    public void boldRange(int startPos, int endPos) {
        Spannable spannable = new SpannableString(getText());
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
    }

    /**
     * Rebuilding from the plain string drops every existing span; the whole text then gets one
     * span with the default typeface's style. Empty or null text is left unchanged.
     */
    public void removeSpans() {
        if (!TextUtils.isEmpty(getText())) {
            Spannable spannable = new SpannableString(getText().toString());
            spannable.setSpan(new StyleSpan(Typeface.DEFAULT.getStyle()), 0, getText().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannable);
        }
    }
}
