/*
 * Page indicator that inflates one dot per tutorial page and marks the active page by swapping the
 * dot drawables.
 */
package com.talrimex.mbedriftsnett.tutorial.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.tutorial.TutorialActivity;

public class TutorialDotsLayout extends LinearLayout {

	public TutorialDotsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addChildViews(context);
	}

	private void addChildViews(Context context) {
		// Clears any existing children first so the row holds exactly PAGE_COUNT dots, the count
		// that the pager adapter reads back.
		removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		for (int i = 0; i < TutorialActivity.PAGE_COUNT; i++) {
			layoutInflater.inflate(R.layout.tutorial_dot, this, true);
		}
	}

	/**
	 * Each child must be an ImageView. The dot at position gets the white fill and all others get
	 * the dark blue ring, so an out-of-range position leaves every dot ringed.
	 */
	public void setActivePageIndex(int position) {
		Drawable fillDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_lens_24dp_white);
		Drawable ringDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_lens_24dp_dark_blue);
		for (int i = 0; i < getChildCount(); i++) {
			ImageView imageView = (ImageView) getChildAt(i);
			imageView.setImageDrawable(i == position ? fillDrawable : ringDrawable);
		}
	}

}
