/*
 * Binds SimpleItemViewHolder's three view fields from a row layout and releases them. The
 * constructor fills iconContainer, iconView and titleView from ids inside source, and fails on a
 * missing or mistyped view. unbind nulls the fields and the holder link, and throws if it is
 * called again.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class SimpleItemViewHolder_ViewBinding implements Unbinder {
  private SimpleItemViewHolder target;

  @UiThread
  public SimpleItemViewHolder_ViewBinding(SimpleItemViewHolder target, View source) {
    this.target = target;

    target.iconContainer = Utils.findRequiredViewAsType(source, R.id.simple_list_item_icon_container, "field 'iconContainer'", ViewGroup.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.simple_list_item_icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.simple_list_item_title, "field 'titleView'", TelenorFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleItemViewHolder target = this.target;
    // This guard makes a repeated unbind fail loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconContainer = null;
    target.iconView = null;
    target.titleView = null;
  }
}
