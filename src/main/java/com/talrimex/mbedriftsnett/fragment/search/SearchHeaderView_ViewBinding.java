/*
 * Connects a SearchHeaderView to its views: the constructor looks up the container and the text
 * field by id, stores them in the view's fields and attaches a TextWatcher that forwards text
 * changes to onTextChanged. unbind undoes all of this and may run only once.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontClearableEditText;

public class SearchHeaderView_ViewBinding implements Unbinder {
  private SearchHeaderView target;

  private View view2131296609;

  private TextWatcher view2131296609TextWatcher;

  @UiThread
  public SearchHeaderView_ViewBinding(SearchHeaderView target) {
    // Uses the view itself as the root for the child id lookups.
    this(target, target);
  }

  @UiThread
  public SearchHeaderView_ViewBinding(final SearchHeaderView target, View source) {
    this.target = target;

    View view;
    target.searchHeaderViewContainer = Utils.findRequiredViewAsType(source, R.id.search_header_view_container, "field 'searchHeaderViewContainer'", LinearLayout.class);
    // The required lookups throw if an id is missing from the layout, so a layout without these
    // ids fails at bind time.
    view = Utils.findRequiredView(source, R.id.search_header_autocomplete, "field 'searchHeaderEditText' and method 'onTextChanged'");
    target.searchHeaderEditText = Utils.castView(view, R.id.search_header_autocomplete, "field 'searchHeaderEditText'", TelenorFontClearableEditText.class);
    view2131296609 = view;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing.
    view2131296609TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296609TextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHeaderView target = this.target;
    // Clearing target first makes a second unbind call throw instead of removing the listener
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchHeaderViewContainer = null;
    target.searchHeaderEditText = null;

    ((TextView) view2131296609).removeTextChangedListener(view2131296609TextWatcher);
    view2131296609TextWatcher = null;
    view2131296609 = null;
  }
}
