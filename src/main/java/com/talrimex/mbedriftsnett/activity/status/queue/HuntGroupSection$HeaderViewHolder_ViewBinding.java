/*
 * Binds the header text and divider of a hunt group section through ButterKnife. The constructor
 * resolves both by resource id and stores them in the holder, and unbind releases them. unbind may
 * be called only once.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class HuntGroupSection$HeaderViewHolder_ViewBinding implements Unbinder {
  private HuntGroupSection.HeaderViewHolder target;

  @UiThread
  public HuntGroupSection$HeaderViewHolder_ViewBinding(HuntGroupSection.HeaderViewHolder target,
      View source) {
    this.target = target;

    // This throws if the layout has no such id or the view has another class.
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.hunt_group_header, "field 'headerTextView'", TelenorFontTextView.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuntGroupSection.HeaderViewHolder target = this.target;
    // Once unbind has cleared the target, a repeated call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTextView = null;
    target.divider = null;
  }
}
