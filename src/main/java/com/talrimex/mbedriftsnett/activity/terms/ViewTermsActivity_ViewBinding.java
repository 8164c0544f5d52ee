/*
 * Assigns ViewTermsActivity's toolbar and termsTextView from the activity's view tree, and sets
 * them to null again on unbind.
 */
package com.talrimex.mbedriftsnett.activity.terms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

public class ViewTermsActivity_ViewBinding implements Unbinder {
  private ViewTermsActivity target;

  @UiThread
  public ViewTermsActivity_ViewBinding(ViewTermsActivity target) {
    // An activity is bound against its window's decor view, which contains the layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewTermsActivity_ViewBinding(ViewTermsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MBToolBar.class);
    target.termsTextView = Utils.findRequiredViewAsType(source, R.id.term_full_content_text, "field 'termsTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewTermsActivity target = this.target;
    // Unbinding twice throws instead of passing without notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.termsTextView = null;
  }
}
