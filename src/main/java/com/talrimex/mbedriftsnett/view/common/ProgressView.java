/*
 * Small loading indicator that pairs a spinner with an optional message. It is configured from XML
 * attributes at construction, and set can change it later.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;

public class ProgressView extends LinearLayout {

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.progress_text) TextView textView;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        // Must follow inflation and come before setInitialValues, which writes to the bound views.
        ButterKnife.bind(this);
        setInitialValues(attrs);
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.progress_small_view, this, true);
    }

    private void setInitialValues(AttributeSet attrs) {
        // Reads the text from index 1 and the spinner flag from index 0 of the progress styleable.
        // A missing flag means no spinner.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.progress, 0, 0);
        // In the layout editor preview, a fixed text and a visible spinner are shown instead of
        // the attribute values.
        if (isInEditMode()) {
            set("Oppdaterer...", true);
        } else {
            set(typedArray.getString(1),
                    typedArray.getBoolean(0, false));
        }
        // Returns the TypedArray to the framework after use, so it must not be read after this
        // line.
        typedArray.recycle();
    }

    public void set(String progressText, boolean spinner) {
        // Null or empty text hides the message view entirely rather than showing an empty line.
        if (!TextUtils.isEmpty(progressText)) {
            textView.setText(progressText);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
        progressBar.setVisibility(spinner ? VISIBLE : GONE);
    }

    public void hideSpinner(){
        progressBar.setVisibility(GONE);
    }
}
