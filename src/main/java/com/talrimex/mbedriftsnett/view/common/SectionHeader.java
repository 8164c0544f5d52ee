/*
 * Draws a section heading as a vertical LinearLayout that holds a blue label above a thin blue
 * rule. The constructor copies the title, the upper-case flag and the text size from the
 * section_header styled attributes into fields, then recycles the TypedArray at once, so later
 * steps use only the copied values. The child views are built in onFinishInflate, label first and
 * separator second, which fixes their order from top to bottom.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.aquarius.utils.CompatibilityLayoutParams;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.utils.Colors;

public class SectionHeader extends LinearLayout {


    private static final int paddingBottom = 2;
    private static final int paddingLeft = 10;

    private static final int defaultTextSize = 17;
    private final TypedArray attributes;
    private int textSize;
    private String title;
    private boolean upperCase;


    public SectionHeader(Context context, AttributeSet attr) {
        super(context, attr);
        // All attribute reads must happen before the recycle two lines below; bindAttributes is
        // the only reader, so this TypedArray is not used after the constructor.
        attributes = context.obtainStyledAttributes(attr, R.styleable.section_header);
        setOrientation(LinearLayout.VERTICAL);
        bindAttributes();
        attributes.recycle();

    }

    private void bindAttributes() {
        title = attributes.getString(R.styleable.section_header_title);
        upperCase = attributes.getBoolean(R.styleable.section_header_upperCase, true);
        // The size is read as a plain integer and applied later in sp units; when the attribute is
        // absent it is 17.
        textSize =  attributes.getInt(R.styleable.section_header_textSize, defaultTextSize);
        // upperCase defaults to true, so titles are capitalised unless the layout sets it to
        // false.
        if (upperCase) {
            title = title.toUpperCase();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLabel();
        addSeparator();
    }

    private void addLabel() {
        TextView label = new TextView(getContext());
        label.setTextColor(Colors.textBlue);
        label.setText(title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        addView(label, createLayoutParamsForLabel());
    }

    private void addSeparator(){
        View separator = new View(getContext());
        separator.setBackgroundResource(R.color.text_blue);
        // The rule's height and the label's bottom margin both come from paddingBottom, so 2dp at
        // density 1.5 gives a 3-pixel line under a 3-pixel gap.
        int separatorHeight = dpToPixels(paddingBottom);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(CompatibilityLayoutParams.matchParent(), separatorHeight);
        separator.setLayoutParams(params);
        addView(separator);
    }

    private ViewGroup.LayoutParams createLayoutParamsForLabel() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Indents the label 10dp from the left and leaves a paddingBottom gap below it, above the
        // separator.
        params.setMargins(dpToPixels(paddingLeft), 0, 0, dpToPixels(paddingBottom ));
        return params;
    }

    /**
     * Scales dp by the display density and truncates toward zero; 10dp at density 1.5 gives 15
     * pixels, and 2dp at density 1.33 gives 2.
     */
    private int dpToPixels(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
