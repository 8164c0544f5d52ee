/*
 * A RelativeLayout that inflates a fixed icon-and-title item layout into itself and gives setters
 * for the title text and icon. Clicks are handled by the inner container, not by this view.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

public class SimpleItemLayout extends RelativeLayout {

    private TelenorFontTextView titleView;
    private ImageView iconView;
    private RelativeLayout container;

    /**
     * Each constructor calls init, so the child views exist whether the view is built in code or
     * inflated from XML.
     */
    public SimpleItemLayout(Context context) {
        super(context);
        init(context);
    }

    public SimpleItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        // Attaching to this view makes the inflated children its own, so the findViewById lookups
        // in bindViews find them.
        LayoutInflater.from(context).inflate(R.layout.simple_icon_list_item, this, true);
    }

    private void bindViews() {
        container = ((RelativeLayout) findViewById(R.id.simple_list_item_container));
        iconView = (ImageView) findViewById(R.id.simple_list_item_icon);
        titleView = ((TelenorFontTextView) findViewById(R.id.simple_list_item_title));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Returns the title's current text as a String, including text set elsewhere through
     * getTitleView.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setIconResource(int resource) {
        iconView.setImageResource(resource);
    }

    /**
     * The listener goes to the inner container, so taps anywhere on it fire, and this view itself
     * never receives a click listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        container.setOnClickListener(onClickListener);
    }
}
