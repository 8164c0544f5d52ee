/*
 * Connects the three annotated fields of UserProfileFragment to views in its inflated layout: the
 * constructor looks up each id in the source view and assigns the result. The lookup throws if a
 * view is missing or has the wrong type. unbind sets the fields back to null.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontClearableEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserProfileFragment_ViewBinding implements Unbinder {
  private UserProfileFragment target;

  @UiThread
  public UserProfileFragment_ViewBinding(UserProfileFragment target, View source) {
    this.target = target;

    target.circleStatusImageView =
        Utils.findRequiredViewAsType(source, R.id.circle_image_view, "field 'circleStatusImageView'",
            CircleImageView.class);
    target.aboutMeEditText =
        Utils.findRequiredViewAsType(source, R.id.status_about_me, "field 'aboutMeEditText'",
            TelenorFontClearableEditText.class);
    target.editProfilePictureButton =
        Utils.findRequiredViewAsType(source, R.id.my_profile_edit_image, "field 'editProfilePictureButton'",
            FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileFragment target = this.target;
    // target is set to null after the first unbind, so a second call fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleStatusImageView = null;
    target.aboutMeEditText = null;
    target.editProfilePictureButton = null;
  }
}
