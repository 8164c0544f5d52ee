/*
 * Binds CallsAndOperatorsView's four annotated fields to the child views with matching ids, and
 * clears them again on unbind. The one-argument constructor uses the view itself as the tree it
 * searches.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class CallsAndOperatorsView_ViewBinding implements Unbinder {
  private CallsAndOperatorsView target;

  @UiThread
  public CallsAndOperatorsView_ViewBinding(CallsAndOperatorsView target) {
    this(target, target);
  }

  @UiThread
  public CallsAndOperatorsView_ViewBinding(CallsAndOperatorsView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is the wrong type, and the quoted field
    // name appears in that error message.
    target.queueDetailsProgressBarCalls = Utils.findRequiredViewAsType(source, R.id.queue_details_progress_bar_calls, "field 'queueDetailsProgressBarCalls'", ProgressBar.class);
    target.callsInQueueTextView = Utils.findRequiredViewAsType(source, R.id.queue_details_calls_in_queue_text_view, "field 'callsInQueueTextView'", TelenorFontTextView.class);
    target.queueDetailsProgressBarOperators = Utils.findRequiredViewAsType(source, R.id.queue_details_progress_bar_operators, "field 'queueDetailsProgressBarOperators'", ProgressBar.class);
    target.operatorsInQueueTextView = Utils.findRequiredViewAsType(source, R.id.queue_details_queue_operators_text_view, "field 'operatorsInQueueTextView'", TelenorFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallsAndOperatorsView target = this.target;
    // A second unbind fails at once instead of doing nothing without notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so this binding holds no reference to the
    // view afterwards.
    this.target = null;

    target.queueDetailsProgressBarCalls = null;
    target.callsInQueueTextView = null;
    target.queueDetailsProgressBarOperators = null;
    target.operatorsInQueueTextView = null;
  }
}
