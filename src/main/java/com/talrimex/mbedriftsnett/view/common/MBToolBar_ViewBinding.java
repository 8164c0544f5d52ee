/*
 * Finds the five views that MBToolBar uses by id under the given root and writes them into its
 * fields. unbind clears the target reference first and then nulls each field.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class MBToolBar_ViewBinding implements Unbinder {
  private MBToolBar target;

  @UiThread
  public MBToolBar_ViewBinding(MBToolBar target) {
    // The toolbar view itself serves as the root. The inflate call in MBToolBar returns that same
    // view, because the layout is attached to it.
    this(target, target);
  }

  @UiThread
  public MBToolBar_ViewBinding(MBToolBar target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so the toolbar layout
    // must contain all five ids.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.mb_toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'titleView'", TextView.class);
    target.searchContainer = Utils.findRequiredViewAsType(source, R.id.mb_toolbar_search_container, "field 'searchContainer'", ViewGroup.class);
    target.searchIconContainer = Utils.findRequiredViewAsType(source, R.id.mb_toolbar_search_icon_container, "field 'searchIconContainer'", ViewGroup.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.mb_toolbar_search_field, "field 'searchText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MBToolBar target = this.target;
    // Guards against a second unbind, so the fields are nulled only on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.searchContainer = null;
    target.searchIconContainer = null;
    target.searchText = null;
  }
}
