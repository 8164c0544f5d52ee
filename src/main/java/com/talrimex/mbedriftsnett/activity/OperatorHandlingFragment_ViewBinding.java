/*
 * Binds OperatorHandlingFragment's search header, recycler and progress views. The constructor
 * looks each one up by id in the given root view, checks its type and assigns it to the fragment
 * field, failing if a view is absent. unbind clears those fields again and throws if called a
 * second time.
 */
package com.talrimex.mbedriftsnett.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

public class OperatorHandlingFragment_ViewBinding implements Unbinder {
  private OperatorHandlingFragment target;

  @UiThread
  public OperatorHandlingFragment_ViewBinding(OperatorHandlingFragment target, View source) {
    this.target = target;

    target.operatorSearchView = Utils.findRequiredViewAsType(source, R.id.operator_search_view, "field 'operatorSearchView'", SearchHeaderView.class);
    target.operatorRecyclerView = Utils.findRequiredViewAsType(source, R.id.operator_recycler_view, "field 'operatorRecyclerView'", RecyclerView.class);
    target.operatorProgressView = Utils.findRequiredViewAsType(source, R.id.operator_progress_view, "field 'operatorProgressView'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperatorHandlingFragment target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind hits this check
    // instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.operatorSearchView = null;
    target.operatorRecyclerView = null;
    target.operatorProgressView = null;
  }
}
