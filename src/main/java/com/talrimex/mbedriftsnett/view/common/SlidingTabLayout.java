/*
 * selectedPosition is the state shared by the outer view and TabStrip. changeTab stores it,
 * restyles each tab and scrolls to that tab, and TabStrip.onDraw paints the indicator under that
 * child. A pager's page changes reach changeTab through the internal listener, which then passes
 * them on. Text colours, dividers and the indicator appear only while a TabColorizer is set.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip of tabs with an indicator under the selected one. The tabs come either from a
 * ViewPager's page titles (setViewPager) or are added one by one with their own click listener
 * (addTabView + changeTab).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Indicator and divider colours are colour values used as they are, and a divider colour of 0
     * draws no divider. The two tab text colours are resource ids resolved through getResources().
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);

        /** A color resource id. */
        int getTabSelectedColor();

        /** A color resource id. */
        int getTabNotSelectedColor();
    }

    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private TabColorizer tabColorizer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * A single instance, so setViewPager can detach it from the previous pager.
     */
    private final InternalPageChangeListener internalPageChangeListener = new InternalPageChangeListener();
    /**
     * Index of the selected child of tabStrip. If no child has that index, no tab looks selected,
     * no indicator is drawn and changeTab does not scroll.
     */
    private int selectedPosition;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to at least the visible width, so the weighted tabs
        // share that width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must be set before addTabView or setViewPager, which inflate this layout and look up this
     * text view id.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears all tabs, including those added with addTabView, before rebuilding; passing null
        // leaves the strip empty.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(internalPageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // One tab per page; a null title becomes an empty string.
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                CharSequence title = adapter.getPageTitle(i);
                addTabView(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time. setCurrentItem then fires onPageSelected,
                        // which calls changeTab.
                        SlidingTabLayout.this.viewPager.setCurrentItem(position);
                    }
                }, title == null ? "" : title.toString());
            }
        }
        // Marks the pager's current page, because attaching the listener fires no onPageSelected
        // for it.
        changeTab(viewPager.getCurrentItem());
    }

    public void addTabView(OnClickListener listener, String title) {
        // Inflated against tabStrip for its layout params but not attached; it is added below with
        // a weight.
        View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
        TextView titleView = (TextView) tabView.findViewById(tabViewTextViewId);
        titleView.setText(title);
        tabView.setOnClickListener(listener);
        // Zero width with weight 1 gives each tab an equal share: in a 900 px strip, three tabs
        // are each 300 px wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        tabStrip.addView(tabView, params);
        updateTabs();
    }

    public void changeTab(int position) {
        selectedPosition = position;
        updateTabs();
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setSelected(i == selectedPosition);
            if (tabColorizer != null) {
                int colorRes = i == selectedPosition ? tabColorizer.getTabSelectedColor() : tabColorizer.getTabNotSelectedColor();
                ((TextView) tabView.findViewById(tabViewTextViewId)).setTextColor(getResources().getColor(colorRes));
            }
        }
        tabStrip.invalidate();
    }

    /**
     * Only page selection changes the tab; the other events are just passed on to the outside
     * listener.
     */
    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            changeTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this, the dividers and indicator would
            // never paint.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // Truncated to whole pixels: 3 dp at density 1.5 gives 4.5, stored as 4 px.
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (tabColorizer == null) {
                return;
            }
            int height = getHeight();
            for (int i = 0; i < getChildCount() - 1; i++) {
                int dividerColor = tabColorizer.getDividerColor(i);
                if (dividerColor != 0) {
                    View child = getChildAt(i);
                    paint.setColor(dividerColor);
                    // Draws a 1 px line at the tab's right edge across the middle half of the
                    // height: for a height of 48 it runs from 12 to 36.
                    canvas.drawRect(child.getRight() - 1, height / 4, child.getRight(), height * 3 / 4, paint);
                }
            }
            View selected = getChildAt(selectedPosition);
            if (selected != null) {
                paint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
                canvas.drawRect(selected.getLeft(), height - indicatorHeight, selected.getRight(), height, paint);
            }
        }
    }
}
