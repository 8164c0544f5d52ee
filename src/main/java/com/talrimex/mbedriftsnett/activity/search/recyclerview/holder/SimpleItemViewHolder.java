/*
 * Holds the views of a simple list row with an icon and a title, and offers setters for them. The
 * constructor binds the annotated fields through ButterKnife. It then widens the icon container to
 * the horizontal position of a separate adjustment view, so the icon column can line up with it.
 * Binding must come first because the width step reads iconContainer.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class SimpleItemViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.simple_list_item_icon_container)
  ViewGroup iconContainer;

  @BindView(R.id.simple_list_item_icon)
  ImageView iconView;

  @BindView(R.id.simple_list_item_title)
  public TelenorFontTextView titleView;

  /**
   * This view's x position sets the icon column width; it is kept only for that step.
   */
  private final View leftAdjustmentView;

  public SimpleItemViewHolder(View itemView, View adjustmentView) {
    super(itemView);

    ButterKnife.bind(this, itemView);

    this.leftAdjustmentView = adjustmentView;

    setIconViewWidth();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setIconViewWidth() {
    // getX is a float in pixels relative to the parent, and the cast truncates it (72.6 becomes
    // 72). A value of 0 or less, such as a view not yet laid out, leaves the width unchanged.
    int adjustmentWidth = (int) leftAdjustmentView.getX();
    if (adjustmentWidth > 0) {
      // The cast assumes the container's parent is a RelativeLayout; layout params of any other
      // kind would throw ClassCastException here.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iconContainer.getLayoutParams();
      lp.width = adjustmentWidth;
      iconContainer.setLayoutParams(lp);
    }
  }

  public void setTitle(String text) {
    titleView.setText(text);
  }

  /**
   * Delegates to the custom text view, so the meaning of the range is whatever boldRange defines.
   */
  void setTitleBoldRange(int start, int end) {
    titleView.boldRange(start, end);
  }

  public void setIconResource(int resourceId) {
    iconView.setImageResource(resourceId);
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    itemView.setOnClickListener(onClickListener);
  }
}
