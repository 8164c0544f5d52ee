/*
 * Connects a SelfStatusManager to the views of a status bar layout. The constructor finds nineteen
 * views under source by id and stores each one in a target field, and unbind clears those same
 * fields and drops the target. Each binding object can be unbound once, and a second unbind
 * throws.
 */
package com.talrimex.mbedriftsnett.status;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements Unbinder, so the owner can keep this object and release the views later.
 */
public class SelfStatusManager_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind runs, and unbind reads it to detect a repeated call.
   */
  private SelfStatusManager target;

  /**
   * Must run on the UI thread. The target fields are assigned directly, so they cannot be private.
   */
  @UiThread
  public SelfStatusManager_ViewBinding(SelfStatusManager target, View source) {
    this.target = target;

    // Each lookup searches source by id and checks the view's class. A missing view, or one of
    // another type, throws an exception that quotes the field description, so no field is left
    // null without notice.
    target.statusText = Utils.findRequiredViewAsType(source, R.id.statusbar_text_message, "field 'statusText'", TextView.class);
    target.statusMessageLayout = Utils.findRequiredViewAsType(source, R.id.statusbar_status_message_layout, "field 'statusMessageLayout'", LinearLayout.class);
    target.statusMessageView = Utils.findRequiredViewAsType(source, R.id.absence_status_message_text_view, "field 'statusMessageView'", TextView.class);
    target.statusMessagePrefixView = Utils.findRequiredViewAsType(source, R.id.absence_status_message_text_view_prefix, "field 'statusMessagePrefixView'", TextView.class);
    target.conditionalContentContainer = Utils.findRequiredViewAsType(source, R.id.statusbar_conditional_content_container, "field 'conditionalContentContainer'", ViewGroup.class);
    target.queueStatusImage = Utils.findRequiredViewAsType(source, R.id.statusbar_image_queue, "field 'queueStatusImage'", ImageView.class);
    target.expireLayout = Utils.findRequiredViewAsType(source, R.id.statusbar_expire_time_layout, "field 'expireLayout'", LinearLayout.class);
    target.expireTime = Utils.findRequiredViewAsType(source, R.id.statusbar_text_expire_time, "field 'expireTime'", TextView.class);
    target.forwardLayout = Utils.findRequiredViewAsType(source, R.id.statusbar_forwarding_layout, "field 'forwardLayout'", LinearLayout.class);
    target.forwardedToLayout = Utils.findRequiredViewAsType(source, R.id.forwarded_to_layout, "field 'forwardedToLayout'", LinearLayout.class);
    target.forwardTo = Utils.findRequiredViewAsType(source, R.id.statusbar_text_forwarding, "field 'forwardTo'", TextView.class);
    target.queueLayout = Utils.findRequiredViewAsType(source, R.id.statusbar_queue_layout, "field 'queueLayout'", LinearLayout.class);
    target.queue = Utils.findRequiredViewAsType(source, R.id.statusbar_text_queue, "field 'queue'", TextView.class);
    target.displayNumberLayout = Utils.findRequiredViewAsType(source, R.id.statusbar_display_number_layout, "field 'displayNumberLayout'", LinearLayout.class);
    target.displayNumber = Utils.findRequiredViewAsType(source, R.id.statusbar_text_display_number, "field 'displayNumber'", TextView.class);
    target.queueStatusImageContainer = Utils.findRequiredViewAsType(source, R.id.statusbar_image_queue_container, "field 'queueStatusImageContainer'", LinearLayout.class);
    // This id must resolve to a CircleImageView or a subclass of it, and a plain ImageView fails
    // the type check.
    target.circleStatusImageView = Utils.findRequiredViewAsType(source, R.id.circle_image_view, "field 'circleStatusImageView'", CircleImageView.class);
    target.statusImageContainer = Utils.findRequiredViewAsType(source, R.id.statusbar_image_status_container, "field 'statusImageContainer'", LinearLayout.class);
    target.spacingContainer = Utils.findRequiredViewAsType(source, R.id.spacingContainer, "field 'spacingContainer'", LinearLayout.class);
  }

  /**
   * A subclass that overrides unbind must call this version so the fields below are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelfStatusManager target = this.target;
    // A repeated call throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared first, so the binding stops holding the target even though the local
    // copy is still used below.
    this.target = null;

    // Nulling each field lets the views be collected while the target lives on. Code that reads
    // these fields after unbind gets null.
    target.statusText = null;
    target.statusMessageLayout = null;
    target.statusMessageView = null;
    target.statusMessagePrefixView = null;
    target.conditionalContentContainer = null;
    target.queueStatusImage = null;
    target.expireLayout = null;
    target.expireTime = null;
    target.forwardLayout = null;
    target.forwardedToLayout = null;
    target.forwardTo = null;
    target.queueLayout = null;
    target.queue = null;
    target.displayNumberLayout = null;
    target.displayNumber = null;
    target.queueStatusImageContainer = null;
    target.circleStatusImageView = null;
    target.statusImageContainer = null;
    target.spacingContainer = null;
  }
}
