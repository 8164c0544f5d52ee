/*
 * Fills the four bound fields of HuntGroupView by looking up each id in a source view and casting
 * the result, then clears them on unbind. The one-argument constructor passes the view as its own
 * source.
 */
package com.talrimex.mbedriftsnett.view.status;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class HuntGroupView_ViewBinding implements Unbinder {
  private HuntGroupView target;

  @UiThread
  public HuntGroupView_ViewBinding(HuntGroupView target) {
    this(target, target);
  }

  @UiThread
  public HuntGroupView_ViewBinding(HuntGroupView target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.hunt_group_row_container, "field 'container'", RelativeLayout.class);
    target.huntGroupSwitch = Utils.findRequiredViewAsType(source, R.id.huntgroup_checkbox, "field 'huntGroupSwitch'", SwitchCompat.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.huntgroup_row_label, "field 'label'", TextView.class);
    target.subLabel = Utils.findRequiredViewAsType(source, R.id.huntgroup_row_sub_label, "field 'subLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuntGroupView target = this.target;
    // A second unbind fails here because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.huntGroupSwitch = null;
    target.label = null;
    target.subLabel = null;
  }
}
