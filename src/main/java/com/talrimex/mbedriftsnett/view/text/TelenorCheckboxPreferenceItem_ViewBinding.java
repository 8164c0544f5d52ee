/*
 * Butter Knife binder for the checkbox preference: the constructor finds the title and summary
 * TextViews in the row view by their framework ids and stores them in the item's fields. unbind
 * drops the item reference and nulls both fields; a second call throws IllegalStateException
 * because the stored target is already null.
 */
package com.talrimex.mbedriftsnett.view.text;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TelenorCheckboxPreferenceItem_ViewBinding implements Unbinder {
  private TelenorCheckboxPreferenceItem target;

  @UiThread
  public TelenorCheckboxPreferenceItem_ViewBinding(TelenorCheckboxPreferenceItem target,
      View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'headerView'", TextView.class);
    target.subHeaderView = Utils.findRequiredViewAsType(source, android.R.id.summary, "field 'subHeaderView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TelenorCheckboxPreferenceItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.subHeaderView = null;
  }
}
