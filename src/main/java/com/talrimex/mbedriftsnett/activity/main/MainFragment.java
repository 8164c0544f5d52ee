/*
 * Hosts a three-tab pager of call log, search and favorites pages, built by MainFragmentAdapter on
 * the child fragment manager. Views are inflated in onCreateView and wired in onActivityCreated.
 * Each page change refreshes the selected tab, hides the keyboard when search is not selected, and
 * records usage. The public refresh and update methods act only when the matching tab is current
 * and the adapter holds its fragment, so early calls from the activity are harmless no-ops.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.fragment.CallLogFragment;
import com.talrimex.mbedriftsnett.fragment.SearchFragment;
import com.talrimex.mbedriftsnett.view.common.SlidingTabLayout;

import java.lang.reflect.Field;
import java.util.List;

public class MainFragment extends Fragment {

    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private MainFragmentAdapter fragmentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.main_tab_layout);
        pager = (ViewPager) view.findViewById(R.id.main_view_pager);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager gets its listener and adapter before createTabs hands it to the tab layout.
        createViewPager();
        createTabs();
    }

    private void createTabs() {
        // Each tab is inflated from tab_view, and its title goes into the tab_view_title view.
        tabLayout.setCustomTabView(R.layout.tab_view, R.id.tab_view_title);
        tabLayout.setViewPager(pager);

        // The indicator is white and the divider returns 0. The selected and not-selected methods
        // return color resource ids, not color values.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }

            @Override
            public int getTabSelectedColor() {
                return R.color.white;
            }

            @Override
            public int getTabNotSelectedColor() {
                return R.color.white_transparent_50;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });

    }

    private void createViewPager() {

        // A limit of 3 with only three pages keeps every tab alive. The adapter's cached search
        // and call log fragments then stay attached while swiping.
        pager.setOffscreenPageLimit(MainFragmentAdapter.NUMBER_OF_FRAGMENTS);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With no view, or on the search page, only the search refresh runs. That refresh
                // checks the current item itself, so with a null view on another page it does
                // nothing.
                if(getView()== null || position == MainFragmentAdapter.SEARCH_FRAGMENT_INDEX){
                    refreshSearchFragment();
                }else {

                    // Only reached with a non-null view, so the keyboard can be hidden from this
                    // view's window token.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    // Only the call log page is refreshed here; the favorites page only gets its
                    // usage event.
                    if(position == MainFragmentAdapter.CALL_LOG_FRAGMENT_INDEX){
                        refreshCallLogFragment();
                    }
                }
                trackFragment(position);
            }



            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The child manager nests the tab fragments inside this fragment, so they are removed
        // along with it.
        fragmentAdapter = new MainFragmentAdapter(getChildFragmentManager(), getResources());
        pager.setAdapter(fragmentAdapter);
    }

    private void trackFragment(int position){
        if( position == MainFragmentAdapter.CALL_LOG_FRAGMENT_INDEX) {
            UsageTracking.onCallLogFragment();
        }else if(position == MainFragmentAdapter.SEARCH_FRAGMENT_INDEX) {
            UsageTracking.onSearchFragment();
        }else if(position == MainFragmentAdapter.FAVORITES_FRAGMENT_INDEX){
            UsageTracking.onFavoritesFragment();
        }
    }

    /**
     * Returns true after forwarding the search key only when the search tab is current. Otherwise
     * it returns false and leaves the key to the caller.
     */
    public boolean willHandleSearchKeyCode() {
        if (pager.getCurrentItem() == MainFragmentAdapter.SEARCH_FRAGMENT_INDEX){
            SearchFragment searchFragment = fragmentAdapter.getSearchFragment();
            searchFragment.onKeyCodeSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach this parent fragment and are forwarded to every child. getFragments can
        // return null, which the check covers.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing or hiding this fragment rebuilds the activity's options menu. The check skips
        // this while the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void refreshSearchFragment() {
        if(pager != null && pager.getCurrentItem() == MainFragmentAdapter.SEARCH_FRAGMENT_INDEX && fragmentAdapter != null){
            SearchFragment searchFragment = fragmentAdapter.getSearchFragment();
            if(searchFragment != null) {
                searchFragment.changeControllerToCurrent();
                searchFragment.requestSearchFocus();
            }
        }
    }

    public void refreshCallLogFragment() {
        if(pager != null && pager.getCurrentItem() == MainFragmentAdapter.CALL_LOG_FRAGMENT_INDEX && fragmentAdapter != null){
            CallLogFragment callLogFragment = fragmentAdapter.getCallLogFragment();
            if(callLogFragment != null) {
                callLogFragment.notifyDatasetChanged();
            }
        }
    }

    public void updateLatestSelfStatus(UserProfile userProfile) {

        if(pager != null && pager.getCurrentItem() == MainFragmentAdapter.CALL_LOG_FRAGMENT_INDEX && fragmentAdapter != null){
            CallLogFragment callLogFragment = fragmentAdapter.getCallLogFragment();
            if(callLogFragment != null){
                callLogFragment.updateUserProfileViews(userProfile);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes run each time the fragment resumes; each one acts only if its tab is current.
        refreshSearchFragment();
        refreshCallLogFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Reflection sets the support Fragment's private mChildFragmentManager field to null
            // on this instance. If the field is missing or cannot be set, a RuntimeException is
            // thrown and detaching fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
