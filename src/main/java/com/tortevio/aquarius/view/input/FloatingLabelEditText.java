/*
 * Compound input made of a label and an edit field, inflated from a layout. The label starts fully
 * transparent, fades in when the field receives its first characters and fades out when the field
 * is emptied. The constructor must inflate before binding views, and must create the animations
 * before the text listener is registered. The styled hintText attribute becomes both the field's
 * hint and the label text, and an optional textColor colours both views.
 */
package com.tortevio.aquarius.view.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.aquarius.R;

/**
 * This component is basically an EditText with UX changes. Instead of have the hint be used as the
 * label that defines the input field it will be a smaller label that appears inside the edittext
 * area when the user clicks into the field.
 */
public class FloatingLabelEditText extends LinearLayout implements TextWatcher {
    private TextView hintView;

    private EditText editText;

    /**
     * Both fades last 150 ms and keep their end alpha through fillAfter, so the label stays shown
     * or hidden between edits.
     */
    private AlphaAnimation hideAnimation;
    private AlphaAnimation showAnimation;

    public FloatingLabelEditText(final Context context, final AttributeSet atts) {
        super(context, atts);

        inflateLayout(context);
        bindViews();

        initAnimations();
        initHintView();
        initInputField();

        // The TypedArray is recycled in finally even if reading an attribute throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(atts, R.styleable.FloatingLabelEditText, 0, 0);

        try {
            final String hintText = a.getString(R.styleable.FloatingLabelEditText_hintText);
            editText.setHint(hintText);
            hintView.setText(hintText);
            // Without a textColor attribute, both views keep their default colours.
            if (a.hasValue(R.styleable.FloatingLabelEditText_textColor)) {
                final int textColor = a.getColor(R.styleable.FloatingLabelEditText_textColor, 0);
                editText.setTextColor(textColor);
                hintView.setTextColor(textColor);
            }
        } finally {
            a.recycle();
        }
    }

    private void inflateLayout(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floating_label_edittext, this, true);
    }

    private void bindViews() {
        hintView = (TextView) findViewById(R.id.login_edittext_hint);
        editText = (EditText) findViewById(R.id.login_edittext_input);
    }

    private void initHintView() {
        // A 0-to-0 fade with fillAfter keeps the label invisible without calling setVisibility.
        hintView.startAnimation(createAlphaAnimation(0f, 0f));
    }

    private void initInputField() {
        editText.addTextChangedListener(this);
        afterTextChanged(editText.getText());
    }

    private void initAnimations() {
        hideAnimation = createAlphaAnimation(1f, 0f);
        showAnimation = createAlphaAnimation(0f, 1f);
    }

    private AlphaAnimation createAlphaAnimation(final float fromAlpha, final float toAlpha) {
        final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);

        animation.setDuration(150);
        animation.setFillAfter(true);

        return animation;
    }

    public EditText getInputField() {
        return editText;
    }

    public String getInputString() {
        // Returns null, not an empty string, when the field is empty.
        return (!TextUtils.isEmpty(editText.getText())) ? editText.getText().toString() : null;
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // Empty text after any edit fades the label out.
        if (TextUtils.isEmpty(charSequence)) {
            hintView.startAnimation(hideAnimation);
        } else {
            // Fades in only when the edit starts at 0 and replaces nothing. Typing 'a' into an
            // empty field gives start 0 and before 0; the next character gives start 1 and does
            // not replay the fade. Inserting at the front of existing text also replays the
            // fade-in.
            if (start == 0 && before == 0) {
                hintView.startAnimation(showAnimation);
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {

    }
}
