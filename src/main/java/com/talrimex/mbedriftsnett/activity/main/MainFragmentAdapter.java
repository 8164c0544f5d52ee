/*
 * Supplies the main pager's three tabs in a fixed order, with index constants that MainFragment
 * shares for its checks. It keeps the search and call log fragments that the pager actually holds,
 * so the host can reach them.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.fragment.CallLogFragment;
import com.talrimex.mbedriftsnett.fragment.FavoritesFragment;
import com.talrimex.mbedriftsnett.fragment.SearchFragment;

class MainFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The count must match indices 0 to 2 and the switch cases. getItem throws for any other
     * position.
     */
    public static final int NUMBER_OF_FRAGMENTS = 3;
    public static final int CALL_LOG_FRAGMENT_INDEX = 0;
    public static final int SEARCH_FRAGMENT_INDEX = 1;
    public static final int FAVORITES_FRAGMENT_INDEX = 2;

    private SearchFragment searchFragment;
    private CallLogFragment callLogFragment;
    private final Resources resources;

    public MainFragmentAdapter(FragmentManager supportFragmentManager, Resources resources) {
        super(supportFragmentManager);

        this.resources = resources;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            // The call log instance is recorded in instantiateItem, not here.
            case CALL_LOG_FRAGMENT_INDEX:{
                return new CallLogFragment();
            }
            case SEARCH_FRAGMENT_INDEX:{
                // Set early here but overwritten in instantiateItem with whatever the manager
                // holds.
                searchFragment = new SearchFragment();
                return searchFragment;
            }
            case FAVORITES_FRAGMENT_INDEX:{
                return new FavoritesFragment();
            }
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case CALL_LOG_FRAGMENT_INDEX:{
                // toUpperCase uses the device's default locale.
                return resources.getString(R.string.tab_call_log).toUpperCase();
            }
            case SEARCH_FRAGMENT_INDEX:{
                return resources.getString(R.string.tab_search).toUpperCase();
            }
            case FAVORITES_FRAGMENT_INDEX:{
                return resources.getString(R.string.tab_favorites).toUpperCase();
            }
            default:
                // Unknown positions get no title.
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the manager already holds for this position (for example
        // after restore, when getItem is not called) or a new one from getItem. Capturing it here
        // covers both cases.
        Object instantiateItem = super.instantiateItem(container, position);
        if(position == SEARCH_FRAGMENT_INDEX){
            searchFragment = (SearchFragment) instantiateItem;
        }else if(position == CALL_LOG_FRAGMENT_INDEX){
            callLogFragment = (CallLogFragment) instantiateItem;
        }
        return instantiateItem;
    }

    public SearchFragment getSearchFragment() {
        return searchFragment;
    }

    public CallLogFragment getCallLogFragment(){
        return callLogFragment;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_FRAGMENTS;
    }
}
