/*
 * Fills T9Dialer's five view fields by ID from a source view. The input container, display and
 * call button are type-checked, while the header and back button are taken as plain views. Lookup
 * throws if a required view is absent. unbind nulls all five fields and can run only once.
 */
package com.talrimex.mbedriftsnett.view.dialer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class T9Dialer_ViewBinding implements Unbinder {
  private T9Dialer target;

  @UiThread
  public T9Dialer_ViewBinding(T9Dialer target) {
    // The dialer itself serves as the view searched for its children.
    this(target, target);
  }

  @UiThread
  public T9Dialer_ViewBinding(T9Dialer target, View source) {
    this.target = target;

    target.inputContainer = Utils.findRequiredViewAsType(source, R.id.t9_dialer_input_container, "field 'inputContainer'", LinearLayout.class);
    target.backButton = Utils.findRequiredView(source, R.id.t9_dialer_header_backbutton, "field 'backButton'");
    target.displayView = Utils.findRequiredViewAsType(source, R.id.t9_dialer_header_display, "field 'displayView'", EditText.class);
    target.dialerHeader = Utils.findRequiredView(source, R.id.dialer_header, "field 'dialerHeader'");
    target.callButton = Utils.findRequiredViewAsType(source, R.id.dialer_call_button, "field 'callButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T9Dialer target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialer's listeners and methods that touch these fields would hit null.
    target.inputContainer = null;
    target.backButton = null;
    target.displayView = null;
    target.dialerHeader = null;
    target.callButton = null;
  }
}
