/*
 * Custom app bar that wraps a Toolbar with a title and an optional search field. init inflates and
 * binds the layout, then waits for the first draw to size the search icon area from the title's
 * position. The host activity calls configure to install the Toolbar as its action bar with an up
 * button. It calls configureContactSearch to make the search field open SearchActivity.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.SearchActivity;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;

public class MBToolBar extends LinearLayout {

    /**
     * Kept so that getTitleMarginLeft can read a dimension resource.
     */
    private Context context;
    @BindView(R.id.mb_toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView titleView;
    @BindView(R.id.mb_toolbar_search_container) ViewGroup searchContainer;
    @BindView(R.id.mb_toolbar_search_icon_container) ViewGroup searchIconContainer;
    @BindView(R.id.mb_toolbar_search_field) TextView searchText;

    public MBToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        final View view = inflate(context, R.layout.mb_toolbar, this);
        ButterKnife.bind(this, view);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the adjustment runs only on the first
                // pre-draw pass, when layout has already placed the title. Returning true lets
                // that frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                applyMarginsFromHomeIcon();
                return true;
            }
        });
    }

    @TargetApi(11)
    private void applyMarginsFromHomeIcon() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchIconContainer.getLayoutParams();
        // The icon container becomes exactly as wide as the title's left offset. For example, a
        // title at x = 72 px gives a 72 px container, so the search field lines up with the title
        // text.
        layoutParams.width = (int) titleView.getX();
        searchIconContainer.setLayoutParams(layoutParams);
    }

    public void configure(AppCompatActivity activity) {
        // A null activity leaves the toolbar unattached and the up button unset.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Toolbar getToolbar() { return toolbar; }

    public void configureContactSearch(final AppCompatActivity activity, final LookupType lookupType, final SearchSource source) {
        searchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = activity.getString(R.string.search_hint);
                // The config is built on each click, with the search hint and an empty starting
                // query. searchText is passed along to the launched search screen.
                SearchConfig searchFieldConfig = SearchConfigFactory.createSearchFieldConfig(lookupType, hint, "", source);
                SearchActivity.launchWithSearchField(activity, searchText, searchFieldConfig);
            }
        });
        searchText.setText(R.string.search_hint);
        searchContainer.setVisibility(View.VISIBLE);
    }

    public int getTitleMarginLeft() {
        // Before layout, the title's x is still 0, so a fixed dimension is returned instead. After
        // layout, the measured offset is returned, truncated to int.
        return titleView.getX() == 0 ? ((int) context.getResources().getDimension(R.dimen.toolbar_title_default_x)) : (int) titleView.getX();
    }
}
