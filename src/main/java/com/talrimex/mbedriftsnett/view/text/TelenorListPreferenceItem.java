/*
 * List preference that applies the regular-style font to its row title and summary whenever the
 * row is bound. onBindView lets the base class fill the row, binds the title and summary TextView
 * fields through the generated binder, then sets both fonts through PreferenceStyle; the order
 * matters because the fields are null until bound.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class TelenorListPreferenceItem extends ListPreference {

    @BindView(android.R.id.title)
    TextView headerView;

    @BindView(android.R.id.summary)
    TextView subHeaderView;

    public TelenorListPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TelenorListPreferenceItem(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ButterKnife.bind(this, view);
        setStyle();
    }

    /**
     * Sets header views normal
     */
    private void setStyle()
    {
        PreferenceStyle.setStyle(getContext(), headerView, Typeface.NORMAL);
        PreferenceStyle.setStyle(getContext(),subHeaderView,Typeface.NORMAL);
    }
}
