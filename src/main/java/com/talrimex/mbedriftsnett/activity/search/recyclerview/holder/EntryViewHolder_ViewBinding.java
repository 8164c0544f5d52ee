/*
 * Wires EntryViewHolder's view fields to the child views of one list-item layout and clears them
 * again. The constructor looks up each id inside the given root view and stores the typed view in
 * the matching holder field. unbind drops those references and the link to the holder. Binding has
 * to happen before the holder reads any field, and unbind can succeed only once.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class EntryViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder being bound. unbind sets it to null, so null also means the bindings are
   * already cleared.
   */
  private EntryViewHolder target;

  @UiThread
  public EntryViewHolder_ViewBinding(EntryViewHolder target, View source) {
    this.target = target;

    // Each lookup searches only within source. A missing id, or a view of another class, makes the
    // lookup fail rather than leaving the field null, and the quoted field name identifies the
    // culprit in that error.
    target.statusViewContainer = Utils.findRequiredViewAsType(source, R.id.list_item_image_status_container, "field 'statusViewContainer'", ViewGroup.class);
    target.laterContactView = Utils.findRequiredViewAsType(source, R.id.list_item_image_later_contact, "field 'laterContactView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.list_item_name, "field 'nameView'", TelenorFontTextView.class);
    target.numberView = Utils.findRequiredViewAsType(source, R.id.list_item_number, "field 'numberView'", TelenorFontTextView.class);
    target.actionView = Utils.findRequiredViewAsType(source, R.id.list_item_action_view, "field 'actionView'", ImageButton.class);
    target.callTypeView = Utils.findRequiredViewAsType(source, R.id.list_item_image_call_type, "field 'callTypeView'", ImageView.class);
    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.list_item_call_info, "field 'infoTextView'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.list_item_address, "field 'addressView'", TextView.class);
    target.circleStatusImageContainer = Utils.findRequiredViewAsType(source, R.id.circle_image_container, "field 'circleStatusImageContainer'", RelativeLayout.class);
    target.circleStatusImageView = Utils.findRequiredViewAsType(source, R.id.circle_image_view, "field 'circleStatusImageView'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntryViewHolder target = this.target;
    // A second unbind call ends here, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The link is dropped before the fields are nulled, so this binder no longer reaches the
    // holder whatever happens next.
    this.target = null;

    target.statusViewContainer = null;
    target.laterContactView = null;
    target.nameView = null;
    target.numberView = null;
    target.actionView = null;
    target.callTypeView = null;
    target.infoTextView = null;
    target.addressView = null;
    target.circleStatusImageContainer = null;
    target.circleStatusImageView = null;
  }
}
