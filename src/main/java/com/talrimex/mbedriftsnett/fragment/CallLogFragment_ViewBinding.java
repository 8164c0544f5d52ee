/*
 * Binds and releases the three views that CallLogFragment marks with BindView. The constructor
 * looks up each one by id in the inflated layout and assigns it to the fragment's field. unbind
 * clears those fields and drops the fragment reference.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class CallLogFragment_ViewBinding implements Unbinder {
  private CallLogFragment target;

  @UiThread
  public CallLogFragment_ViewBinding(CallLogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.statusbar_layout, "field 'statusLayout'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.call_log_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.call_log_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
