/*
 * Provides ButterKnife view binding for EmptyItemViewHolder. The constructor finds the three
 * annotated views in the source view and assigns them to the holder's fields; a missing view or a
 * wrong type makes the lookup throw. unbind nulls those fields and drops the target.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class EmptyItemViewHolder_ViewBinding implements Unbinder {
  private EmptyItemViewHolder target;

  @UiThread
  public EmptyItemViewHolder_ViewBinding(EmptyItemViewHolder target, View source) {
    this.target = target;

    // The quoted field name only appears in the exception message when the view is not found.
    target.leftMarginView = Utils.findRequiredView(source, R.id.simple_list_item_icon_container, "field 'leftMarginView'");
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.simple_list_item_title, "field 'emptyTitle'", TextView.class);
    target.emptySubtitle = Utils.findRequiredViewAsType(source, R.id.simple_list_item_subtitle, "field 'emptySubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyItemViewHolder target = this.target;
    // A second unbind call finds the target already cleared and throws, so each binding can be
    // unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftMarginView = null;
    target.emptyTitle = null;
    target.emptySubtitle = null;
  }
}
