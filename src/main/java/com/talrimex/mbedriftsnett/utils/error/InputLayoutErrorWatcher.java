/*
 * Shows validation errors on a TextInputLayout and removes them as soon as the user edits the
 * matching EditText. addTextWatcher starts the field with no error and attaches an
 * ErrorTextWatcher. addErrorToLayout later sets or clears the message.
 */
package com.talrimex.mbedriftsnett.utils.error;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputLayoutErrorWatcher {

    /**
     * Each call adds another watcher to the EditText, so one call per field is enough.
     */
    public void addTextWatcher(TextInputLayout textInputLayout, EditText editText) {
        textInputLayout.setErrorEnabled(false);
        editText.addTextChangedListener(new ErrorTextWatcher(textInputLayout));
    }

    public void addErrorToLayout(TextInputLayout textInputLayout, String errorMessage) {
        // A null or empty message clears the text and also switches the error display off.
        // Otherwise the display is enabled before the message is set.
        if (TextUtils.isEmpty(errorMessage)) {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        } else {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorMessage);
        }
    }

    private void clearError(TextInputLayout textInputLayout) {
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    /**
     * This is an inner (non-static) class so that it can call the outer clearError. Typing,
     * deleting or replacing any character clears the error.
     */
    class ErrorTextWatcher implements TextWatcher {

        private final TextInputLayout inputLayout;

        ErrorTextWatcher(TextInputLayout inputLayout) {
            this.inputLayout = inputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //unused
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearError(inputLayout);
        }

        @Override
        public void afterTextChanged(Editable s) {
            //unused
        }
    }
}
