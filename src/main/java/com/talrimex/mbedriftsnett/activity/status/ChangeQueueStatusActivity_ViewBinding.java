/*
 * Assigns the four annotated view fields of ChangeQueueStatusActivity from views found by id under
 * a root, and nulls them again on unbind. A missing id or wrong view type makes
 * findRequiredViewAsType fail, and the quoted string names the field in that error.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

public class ChangeQueueStatusActivity_ViewBinding implements Unbinder {
  private ChangeQueueStatusActivity target;

  @UiThread
  public ChangeQueueStatusActivity_ViewBinding(ChangeQueueStatusActivity target) {
    // The one-argument form searches from the window's decor view, which covers the whole view
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeQueueStatusActivity_ViewBinding(ChangeQueueStatusActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.change_status_toolbar, "field 'toolbar'", MBToolBar.class);
    target.alternativeNumberInterceptor = Utils.findRequiredViewAsType(source, R.id.status_alternative_number_section_interceptor, "field 'alternativeNumberInterceptor'", FrameLayout.class);
    target.queueStatusInterceptor = Utils.findRequiredViewAsType(source, R.id.status_huntgroup_layout_interceptor, "field 'queueStatusInterceptor'", FrameLayout.class);
    target.huntGroupsLayout = Utils.findRequiredViewAsType(source, R.id.status_huntgroups, "field 'huntGroupsLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeQueueStatusActivity target = this.target;
    // unbind may run only once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.alternativeNumberInterceptor = null;
    target.queueStatusInterceptor = null;
    target.huntGroupsLayout = null;
  }
}
