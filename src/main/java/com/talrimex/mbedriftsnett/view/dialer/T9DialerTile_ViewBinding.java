/*
 * Holds a T9DialerTile's number, characters and icon view fields. The constructor finds each view
 * by ID in the source view and assigns it. Utils.findRequiredViewAsType throws if a view is
 * missing or of the wrong type. unbind nulls them again.
 */
package com.talrimex.mbedriftsnett.view.dialer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class T9DialerTile_ViewBinding implements Unbinder {
  private T9DialerTile target;

  @UiThread
  public T9DialerTile_ViewBinding(T9DialerTile target) {
    // The tile itself serves as the view searched for its children.
    this(target, target);
  }

  @UiThread
  public T9DialerTile_ViewBinding(T9DialerTile target, View source) {
    this.target = target;

    target.numberView = Utils.findRequiredViewAsType(source, R.id.t9_dialer_tile_number, "field 'numberView'", TextView.class);
    target.characterView = Utils.findRequiredViewAsType(source, R.id.t9_dialer_tile_characters, "field 'characterView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.t9_dialer_tile_icon, "field 'iconView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T9DialerTile target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberView = null;
    target.characterView = null;
    target.iconView = null;
  }
}
