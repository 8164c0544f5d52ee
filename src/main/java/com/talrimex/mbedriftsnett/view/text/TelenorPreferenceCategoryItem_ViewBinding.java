/*
 * Generated binder for the category item: the constructor stores the title TextView of the bound
 * row in headerView, and unbind clears the target and that field, throwing IllegalStateException
 * if called again after the bindings were cleared.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TelenorPreferenceCategoryItem_ViewBinding implements Unbinder {
  private TelenorPreferenceCategoryItem target;

  @UiThread
  public TelenorPreferenceCategoryItem_ViewBinding(TelenorPreferenceCategoryItem target,
      View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'headerView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TelenorPreferenceCategoryItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
  }
}
