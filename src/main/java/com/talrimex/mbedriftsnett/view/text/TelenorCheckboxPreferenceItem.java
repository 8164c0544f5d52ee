/*
 * Checkbox preference whose row title and summary are drawn in the regular-style font each time
 * the row is bound. onBindView lets the base class fill the row first, binds the two TextView
 * fields to the framework title and summary ids through the generated binder, and only then calls
 * setStyle, which needs those fields filled.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class TelenorCheckboxPreferenceItem extends CheckBoxPreference {

    @BindView(android.R.id.title)
    TextView headerView;

    @BindView(android.R.id.summary)
    TextView subHeaderView;

    public TelenorCheckboxPreferenceItem(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public TelenorCheckboxPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TelenorCheckboxPreferenceItem(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Binding on each call points the fields at the row view passed to this call.
        ButterKnife.bind(this, view);

        setStyle();
    }

    /**
     * Sets font style for header views
     */
    private void setStyle()
    {
        PreferenceStyle.setStyle(getContext(), headerView, Typeface.NORMAL);
        PreferenceStyle.setStyle(getContext(),subHeaderView,Typeface.NORMAL);
    }
}
