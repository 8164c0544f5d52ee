/*
 * Binds the views of one agent row in a hunt group section through ButterKnife. The constructor
 * looks up each view by its resource id in the row's root view and stores it in the holder's
 * field. unbind then nulls those same fields, and it may run only once per binding.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class HuntGroupSection$AgentViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, so a null value means the bindings have already
   * been released.
   */
  private HuntGroupSection.AgentViewHolder target;

  @UiThread
  public HuntGroupSection$AgentViewHolder_ViewBinding(HuntGroupSection.AgentViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different class. The quoted field name only appears in that error message.
    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.circle_image_view, "field 'circleImageView'", CircleImageView.class);
    target.circleImageContainer = Utils.findRequiredViewAsType(source, R.id.circle_image_container, "field 'circleImageContainer'", RelativeLayout.class);
    target.listItemImageStatusContainer = Utils.findRequiredViewAsType(source, R.id.list_item_image_status_container, "field 'listItemImageStatusContainer'", FrameLayout.class);
    target.operatorNameView = Utils.findRequiredViewAsType(source, R.id.operator_name_view, "field 'operatorNameView'", TelenorFontTextView.class);
    target.operatorStatusView = Utils.findRequiredViewAsType(source, R.id.operator_status_view, "field 'operatorStatusView'", TelenorFontTextView.class);
    target.operatorQueueStateSwitch = Utils.findRequiredViewAsType(source, R.id.operator_queue_state_switch, "field 'operatorQueueStateSwitch'", SwitchCompat.class);
    // The separator is kept as a plain View, so no cast is checked for it.
    target.listItemSeparator = Utils.findRequiredView(source, R.id.list_item_separator, "field 'listItemSeparator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HuntGroupSection.AgentViewHolder target = this.target;
    // A second call to unbind fails fast here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, which makes any later call hit the check above.
    this.target = null;

    target.circleImageView = null;
    target.circleImageContainer = null;
    target.listItemImageStatusContainer = null;
    target.operatorNameView = null;
    target.operatorStatusView = null;
    target.operatorQueueStateSwitch = null;
    target.listItemSeparator = null;
  }
}
