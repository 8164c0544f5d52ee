/*
 * Row for the favorites entry on the lookup screen, inflating its own layout into itself on
 * construction. configure then sizes the star column from an anchor view's horizontal position and
 * sets the caption.
 */
package com.talrimex.mbedriftsnett.activity.lookup.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;

public class FavoriteLookupItemLayout extends RelativeLayout {

    private View starContainer;
    private TextView titleView;

    public FavoriteLookupItemLayout(Context context) {
        super(context);
        init(context);
    }

    public FavoriteLookupItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot true places the inflated children inside this RelativeLayout, so bindViews
        // can find them with findViewById.
        layoutInflater.inflate(R.layout.favorite_lookup_entry_item, this, true);
    }

    private void bindViews() {
        starContainer = findViewById(R.id.favorite_lookup_entry_item_star_container);
        titleView = (TextView) findViewById(R.id.favorite_lookup_entry_item_title);
    }

    public void configure(View titleAnchor, String favoriteTitle) {
        setStarContainerWidth(titleAnchor);
        titleView.setText(favoriteTitle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setStarContainerWidth(View titleAnchor) {
        RelativeLayout.LayoutParams starContainerParams = (RelativeLayout.LayoutParams) starContainer.getLayoutParams();
        // The width equals the anchor's x offset in its parent, truncated to int: an anchor at x
        // 72.6 gives 72 px. Before layout getX is normally 0, which is why LookupActivity calls
        // configure only after the first pre-draw.
        int starContainerWidth = (int) titleAnchor.getX();
        starContainerParams.width = starContainerWidth;
        starContainer.setLayoutParams(starContainerParams);
    }
}
