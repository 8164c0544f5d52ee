/*
 * Wires the annotated fields and click handler of QueueDetailsActivity to its layout. The
 * constructor looks up each view by ID and fails at once if a view is missing or of the wrong
 * type. It also registers a debounced click listener on the operator container that calls
 * onOperatorViewClicked. unbind reverses all of this, clearing every field and the listener, and
 * may be called only once.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.queue.view.CallsAndOperatorsView;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class QueueDetailsActivity_ViewBinding implements Unbinder {
  private QueueDetailsActivity target;

  private View operatorContainerView;

  @UiThread
  public QueueDetailsActivity_ViewBinding(QueueDetailsActivity target) {
    // Without an explicit source, views are looked up in the window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QueueDetailsActivity_ViewBinding(final QueueDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.queue_status_details_toolbar, "field 'toolbar'", MBToolBar.class);
    target.queueName = Utils.findRequiredViewAsType(source, R.id.queue_details_queue_name, "field 'queueName'", TelenorFontTextView.class);
    target.queueNumber = Utils.findRequiredViewAsType(source, R.id.queue_details_queue_number, "field 'queueNumber'", TelenorFontTextView.class);
    target.callsAndOperatorsView = Utils.findRequiredViewAsType(source, R.id.calls_and_operators_view, "field 'callsAndOperatorsView'", CallsAndOperatorsView.class);
    target.queueDetailsNoQueueError = Utils.findRequiredViewAsType(source, R.id.queue_details_no_queue_error, "field 'queueDetailsNoQueueError'", TelenorFontTextView.class);
    target.queueDetailsScrollView = Utils.findRequiredViewAsType(source, R.id.queue_details_scroll_view, "field 'queueDetailsScrollView'", ScrollView.class);
    // The operator container is kept only so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.queue_details_operator_container, "method 'onOperatorViewClicked'");
    operatorContainerView = view;
    // DebouncingOnClickListener drops clicks that come right after one it has just handled, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOperatorViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QueueDetailsActivity target = this.target;
    // A second unbind throws here, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.queueName = null;
    target.queueNumber = null;
    target.callsAndOperatorsView = null;
    target.queueDetailsNoQueueError = null;
    target.queueDetailsScrollView = null;

    operatorContainerView.setOnClickListener(null);
    operatorContainerView = null;
  }
}
