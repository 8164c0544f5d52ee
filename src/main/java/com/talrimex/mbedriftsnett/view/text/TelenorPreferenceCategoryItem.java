/*
 * Preference category whose title is drawn in the bold font file. On each bind the base class
 * fills the header row, the generated binder sets headerView to the framework title view, and
 * setStyle then applies the font for BOLD, which getFontNameForStyle maps to the bold font-name
 * string resource.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class TelenorPreferenceCategoryItem extends PreferenceCategory {

    @BindView(android.R.id.title)
    TextView headerView;

    public TelenorPreferenceCategoryItem(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public TelenorPreferenceCategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TelenorPreferenceCategoryItem(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ButterKnife.bind(this, view);
        setStyle();
    }

    /**
     * Sets header view as BOLD
     */
    private void setStyle()
    {
        PreferenceStyle.setStyle(getContext(), headerView, Typeface.BOLD);
    }
}
