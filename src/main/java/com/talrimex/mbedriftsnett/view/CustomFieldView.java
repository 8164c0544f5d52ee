/*
 * Compound view that shows a header line above a sub-header line. Every constructor inflates the
 * same layout into this view and binds the two text views, and populateContent then fills them.
 */
package com.talrimex.mbedriftsnett.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class CustomFieldView extends LinearLayout {

    @BindView(R.id.custom_field_header_view) TelenorFontTextView customFieldHeaderView;
    @BindView(R.id.custom_field_sub_header_view) TelenorFontTextView customFieldSubHeaderView;

    public CustomFieldView(Context context) {
        super(context);
        init(context);
    }

    public CustomFieldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFieldView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's views to this LinearLayout.
     * ButterKnife.bind must therefore come after the inflate, or the two views would not be found.
     */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.custom_field_layout, this);
        ButterKnife.bind(this);
    }

    public void populateContent(String header, String subHeader) {
        customFieldHeaderView.setText(header);
        customFieldSubHeaderView.setText(subHeader);
    }
}
