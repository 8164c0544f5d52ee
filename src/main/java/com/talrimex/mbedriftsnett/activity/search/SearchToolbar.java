/*
 * Provides the search toolbar. It inflates its layout into itself, watches its own input field,
 * and passes each changed text to one OnQueryChangeListener. It remembers the last text it saw, so
 * identical text doesn't notify twice. Activities call configureToolbar to install the inner
 * Toolbar as their action bar, and removeTextChangedListener before clearInputField when clearing
 * shouldn't produce a query.
 */
package com.talrimex.mbedriftsnett.activity.search;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.R;

/**
 * Toolbar for the SearchActivity. OnQueryChangeListener when input field text changed
 */
public class SearchToolbar extends LinearLayout implements TextWatcher {

    private Toolbar toolbar;
    private EditText inputField;
    /**
     * Last text seen by afterTextChanged; null until the first change.
     */
    private String query;
    private OnQueryChangeListener queryListener;

    public SearchToolbar(Context context) {
        super(context);
        init(context);
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout as children of this LinearLayout, so the
        // views are looked up under it.
        View viewRootNode = inflate(context, R.layout.search_toolbar, this);
        bindViews(viewRootNode);
        configureInputField();
    }

    private void bindViews(View viewRootNode) {
        toolbar = viewRootNode.findViewById(R.id.search_toolbar);
        inputField = viewRootNode.findViewById(R.id.search_toolbar_input_field);
    }

    private void configureInputField() {
        // The toolbar watches its own field, so the listener is only reached through
        // afterTextChanged.
        inputField.addTextChangedListener(this);
        inputField.setHint(R.string.search_hint);
    }

    public void setInputHint(String inputHint) {
        inputField.setHint(inputHint);
    }

    public void setInputText(String inputText) {
        inputField.setText(inputText);
        // Moves the cursor to the end of the new text; an empty or null value skips this.
        if (!TextUtils.isEmpty(inputText)) {
            inputField.setSelection(inputText.length());
        }
    }

    public void configureToolbar(AppCompatActivity root) {
        // getSupportActionBar returns this toolbar here because it was just set as the action bar.
        root.setSupportActionBar(toolbar);
        root.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        root.getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The listener fires only when the text differs from the last one seen, so setting "abc"
        // twice notifies once. The stored query updates even when no listener is set, so text
        // entered before a listener arrives won't notify later unless it changes.
        if (queryListener != null) {
            if (editable != null && !(query != null && query.equals(editable.toString()))) {
                queryListener.onQueryChange(editable.toString());
            }
        }
        query = editable != null ? editable.toString() : null;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public EditText getInputField() {
        return inputField;
    }

    public void removeTextChangedListener() {
        // Afterwards, field changes no longer reach the listener, and the remembered query stops
        // updating.
        inputField.removeTextChangedListener(this);
    }

    public void clearInputField() {
        inputField.setText("");
    }
}
