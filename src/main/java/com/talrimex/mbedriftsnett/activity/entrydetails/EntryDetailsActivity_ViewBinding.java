/*
 * A Butter Knife binding that fills EntryDetailsActivity's view fields from its layout and clears
 * them again. Constructing it performs the binding; unbind nulls every field and may be called
 * only once.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;

public class EntryDetailsActivity_ViewBinding implements Unbinder
{
  private EntryDetailsActivity target;

  @UiThread
  public EntryDetailsActivity_ViewBinding(EntryDetailsActivity target)
  {
    // Binds against the activity window's decor view, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntryDetailsActivity_ViewBinding(EntryDetailsActivity target, View source)
  {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type. The quoted field
    // name is used in that error message.
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.entry_details_status_layout, "field 'statusLayout'", EntryDetailsStatusLayout.class);
    target.aboutLayout = Utils.findRequiredViewAsType(source, R.id.entry_details_about_layout, "field 'aboutLayout'", EntryDetailsAboutLayout.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.entry_details_layout_email, "field 'emailLayout'", LinearLayout.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.entry_details_layout_address, "field 'addressLayout'", RelativeLayout.class);
    target.departmentLayout = Utils.findRequiredViewAsType(source, R.id.entry_details_layout_department, "field 'departmentLayout'", LinearLayout.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.entry_details_email, "field 'emailView'", TextView.class);
    target.departmentView = Utils.findRequiredViewAsType(source, R.id.entry_details_department, "field 'departmentView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.entry_details_name, "field 'nameView'", TextView.class);
    target.addressLine1 = Utils.findRequiredViewAsType(source, R.id.entry_details_addressline1, "field 'addressLine1'", TextView.class);
    target.addressLine2 = Utils.findRequiredViewAsType(source, R.id.entry_details_addressline2, "field 'addressLine2'", TextView.class);
    target.callStatusLayout = Utils.findRequiredViewAsType(source, R.id.entry_details_call_status_layout, "field 'callStatusLayout'", EntryDetailsCallStatusLayout.class);
    target.customFieldsContainer = Utils.findRequiredViewAsType(source, R.id.entry_details_custom_fields_container, "field 'customFieldsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    EntryDetailsActivity target = this.target;
    // target is cleared first, so a second unbind call hits this check and throws instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusLayout = null;
    target.aboutLayout = null;
    target.emailLayout = null;
    target.addressLayout = null;
    target.departmentLayout = null;
    target.emailView = null;
    target.departmentView = null;
    target.nameView = null;
    target.addressLine1 = null;
    target.addressLine2 = null;
    target.callStatusLayout = null;
    target.customFieldsContainer = null;
  }
}
