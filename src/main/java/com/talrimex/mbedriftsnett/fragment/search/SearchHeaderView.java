/*
 * Search bar view that inflates its own layout and binds the container and the clearable text
 * field through ButterKnife. It reports every text change to an optional SearchListener as a plain
 * string. Callers style it through the background, hint and capitalization setters and register
 * the listener with setQueryCallback.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontClearableEditText;

public class SearchHeaderView extends LinearLayout {
    @BindView(R.id.search_header_view_container)
    LinearLayout searchHeaderViewContainer;

    @BindView(R.id.search_header_autocomplete)
    TelenorFontClearableEditText searchHeaderEditText;

    private SearchListener searchListener;

    public SearchHeaderView(Context context) {
        super(context);
        init(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout must be inflated into this view before binding, since ButterKnife looks up the
     * bound ids among the children.
     */
    private void init(Context context) {
        inflate(context, R.layout.search_header_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Overloads View.setBackground with a color resource id, and colors the inner container rather
     * than this view itself.
     */
    public void setBackground(@ColorRes int colorRes) {
        this.searchHeaderViewContainer
                .setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setHint(String hint) {
        searchHeaderEditText.setHint(hint);
    }

    public void setQueryCallback(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Replaces the field's whole input type, so any other input flags set earlier are dropped.
     */
    public void capitalizeSentence() {
        searchHeaderEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @OnTextChanged(R.id.search_header_autocomplete)
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Runs on each text change of the field, and the listener gets the full current text
        // rather than the changed span; with no listener set the change is dropped.
        if (searchListener != null) {
            searchListener.onQueryChanged(text.toString());
        }
    }

}
