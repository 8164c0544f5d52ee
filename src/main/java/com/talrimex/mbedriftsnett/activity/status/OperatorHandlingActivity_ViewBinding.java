/*
 * Connects the activity's four view fields to the views in its layout and clears them again. The
 * one-argument constructor searches the activity window's decor view. Each lookup fails with an
 * error naming the field when the id is missing or the view has another type. unbind nulls the
 * fields and may run only once.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

public class OperatorHandlingActivity_ViewBinding implements Unbinder {
  private OperatorHandlingActivity target;

  @UiThread
  public OperatorHandlingActivity_ViewBinding(OperatorHandlingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OperatorHandlingActivity_ViewBinding(OperatorHandlingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MBToolBar.class);
    target.operatorSearchView = Utils.findRequiredViewAsType(source, R.id.operator_search_view, "field 'operatorSearchView'", SearchHeaderView.class);
    target.operatorProgressView = Utils.findRequiredViewAsType(source, R.id.operator_progress_view, "field 'operatorProgressView'", ProgressView.class);
    target.operatorRecyclerView = Utils.findRequiredViewAsType(source, R.id.operator_recycler_view, "field 'operatorRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OperatorHandlingActivity target = this.target;
    // A second unbind throws rather than doing nothing, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.operatorSearchView = null;
    target.operatorProgressView = null;
    target.operatorRecyclerView = null;
  }
}
