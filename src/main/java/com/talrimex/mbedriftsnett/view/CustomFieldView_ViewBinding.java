/*
 * Looks up the two header views of a CustomFieldView and stores them in its fields. unbind sets
 * those fields back to null.
 */
package com.talrimex.mbedriftsnett.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class CustomFieldView_ViewBinding implements Unbinder {
  private CustomFieldView target;

  @UiThread
  public CustomFieldView_ViewBinding(CustomFieldView target) {
    // With no separate root, the view itself is searched, since the layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public CustomFieldView_ViewBinding(CustomFieldView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TelenorFontTextView. The quoted field name
    // is used in that exception's message.
    target.customFieldHeaderView = Utils.findRequiredViewAsType(source, R.id.custom_field_header_view, "field 'customFieldHeaderView'", TelenorFontTextView.class);
    target.customFieldSubHeaderView = Utils.findRequiredViewAsType(source, R.id.custom_field_sub_header_view, "field 'customFieldSubHeaderView'", TelenorFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomFieldView target = this.target;
    // target is cleared before the fields, so a second unbind call throws here instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customFieldHeaderView = null;
    target.customFieldSubHeaderView = null;
  }
}
