/*
 * Password field whose right icon reveals the text while held. Pressing the icon removes the
 * transformation so the characters show in plain text, and releasing or cancelling restores
 * PasswordTransformationMethod. Each switch moves the cursor to the end of the text.
 */
package com.tortevio.aquarius.view.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

public class ShowPasswordEditText extends ClickableCompoundEditText {

    public ShowPasswordEditText(final Context context) {
        super(context);
        // Every constructor makes the view take its drawable state from its parent.
        setDuplicateParentStateEnabled(true);
    }

    public ShowPasswordEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setDuplicateParentStateEnabled(true);
    }

    public ShowPasswordEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setDuplicateParentStateEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowPasswordEditText(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDuplicateParentStateEnabled(true);
    }

    @Override
    protected void onCompoundTouched() {
        setTransformationMethod(null);
        setSelectionToEnd();
    }

    @Override
    protected void onCompoundTouchReleased() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setSelectionToEnd();
    }

    private void setSelectionToEnd() {
        // Skipped on empty text; otherwise puts the cursor after the last character.
        if (!TextUtils.isEmpty(getText())) {
            setSelection(getText().length());
        }
    }

}
