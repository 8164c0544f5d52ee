/*
 * Supplies two pager pages: position 0 is a TransferEntriesFragment and position 1 is a
 * CorporateFragment. instantiateItem stores whichever fragment the pager actually uses, which may
 * be one the FragmentManager restored rather than one getItem created. The getters return these
 * stored fragments and return null until their position has been instantiated. The listener is
 * notified every time the contacts page is instantiated.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class TransferPagerAdapter extends FragmentPagerAdapter {

    private TransferEntriesFragment transferEntriesFragment;
    private CorporateFragment corporateFragment;

    public static final int CONTACTS_FRAGMENT_INDEX = 0;
    public static final int CORPORATE_FRAGMENT_INDEX = 1;

    public static final int NUMBER_OF_FRAGMENTS = 2;


    /**
     * Must be non-null, because instantiateItem calls it for position 0.
     */
    private OnInstantiateCompleteListener listener;

    public TransferPagerAdapter(FragmentManager fragmentManager, OnInstantiateCompleteListener listener) {
        super(fragmentManager);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for the position.
        // getCount limits positions to 0 and 1, so the default case does not arise through the
        // pager.
        switch (position) {
            case CONTACTS_FRAGMENT_INDEX:
                return new TransferEntriesFragment();
            case CORPORATE_FRAGMENT_INDEX:
                return new CorporateFragment();
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the FragmentManager already holds when there is one,
        // and otherwise the one from getItem.
        Object fragment = super.instantiateItem(container, position);
        if (position == CONTACTS_FRAGMENT_INDEX){
            transferEntriesFragment = (TransferEntriesFragment) fragment;
            listener.onFragmentInstationationComplete();
        } else if (position == CORPORATE_FRAGMENT_INDEX){
            corporateFragment = (CorporateFragment) fragment;
        }
        return fragment;
    }

    public TransferEntriesFragment getTransferEntriesFragment() {
        return transferEntriesFragment;
    }

    public CorporateFragment getCorporateFragment() {
        return corporateFragment;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_FRAGMENTS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case CONTACTS_FRAGMENT_INDEX:
                return "Kontakter";
            case CORPORATE_FRAGMENT_INDEX:
                return "Bedriftskatalog";
            default:
                return null;
        }
    }
}
