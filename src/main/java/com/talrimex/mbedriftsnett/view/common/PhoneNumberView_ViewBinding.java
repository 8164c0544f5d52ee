/*
 * Binds the seven child views of a PhoneNumberView row to its fields and later clears them. There
 * is only a constructor that takes a separate root, since PhoneNumberView is not a View and passes
 * the row's ViewGroup as the source.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class PhoneNumberView_ViewBinding implements Unbinder {
  private PhoneNumberView target;

  @UiThread
  public PhoneNumberView_ViewBinding(PhoneNumberView target, View source) {
    this.target = target;

    // Each view is looked up under the row. A missing id or a view of the wrong class throws an
    // exception that names the field, so every row layout used with PhoneNumberView needs all
    // seven ids.
    target.callButton = Utils.findRequiredViewAsType(source, R.id.phone_number_call_button, "field 'callButton'", ImageButton.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.phonenumber_view_phone, "field 'titleView'", TextView.class);
    target.numberType = Utils.findRequiredViewAsType(source, R.id.phonenumber_text_type, "field 'numberType'", TextView.class);
    target.smsButton = Utils.findRequiredViewAsType(source, R.id.phonenumber_sms_button, "field 'smsButton'", ViewGroup.class);
    target.favoriteCheckbox = Utils.findRequiredViewAsType(source, R.id.phonenumber_favorite_checkbox, "field 'favoriteCheckbox'", CheckBox.class);
    target.favoriteEditButton = Utils.findRequiredViewAsType(source, R.id.phonenumber_favorite_edit, "field 'favoriteEditButton'", ViewGroup.class);
    target.callTransferButton = Utils.findRequiredViewAsType(source, R.id.phonenumber_call_transfer, "field 'callTransferButton'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneNumberView target = this.target;
    // Clearing target before the fields makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callButton = null;
    target.titleView = null;
    target.numberType = null;
    target.smsButton = null;
    target.favoriteCheckbox = null;
    target.favoriteEditButton = null;
    target.callTransferButton = null;
  }
}
