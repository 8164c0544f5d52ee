/*
 * Switches the main activity's single content frame between the app's screens. Each screen
 * fragment is looked up by its tag and created and added only if it is missing. The other cached,
 * visible fragments are then hidden and the requested one is shown, all in one transaction, and
 * most requests also record a usage event. The preference screen lives in the platform fragment
 * manager while every other screen lives in the support manager, so moving to or from it takes
 * separate transactions. The cached fields feed both hideAllFragments and the getters.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.CallSettingsFragment;
import com.talrimex.mbedriftsnett.activity.MBPreferenceFragment;
import com.talrimex.mbedriftsnett.activity.OperatorHandlingFragment;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceFragment;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.fragment.UserProfileFragment;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

class MainActivityFragmentManager {

    /**
     * These tags are the lookup keys in the fragment managers. A screen restored under an old tag
     * would be missed if its tag changed, and a second copy would be added.
     */
    private static final String TAG_MAIN = "TAG_MAIN";
    private static final String TAG_CONFERENCE = "TAG_CONFERENCE";
    private static final String TAG_CALL_SETTINGS = "TAG_CALL_SETTINGS";
    private static final String TAG_OPERATOR_HANDLING = "TAG_OPERATOR_HANDLING";
    private static final String TAG_PREFERENCE = "TAG_PREFERENCE";
    private static final String TAG_MY_PROFILE = "MY_PROFILE";

    private final Resources resources;
    private final MBToolBar toolbar;
    private final MainActivity context;
    private final FragmentManager supportManager;
    /**
     * This manager holds only the preference screen. Hiding or showing across it and
     * supportManager cannot share one transaction.
     */
    private android.app.FragmentManager manager;

    //fragments
    private MainFragment mainFragment;
    private ConferenceFragment conferenceFragment;
    private CallSettingsFragment callSettingsFragment;
    private OperatorHandlingFragment operatorHandlingFragment;
    private MBPreferenceFragment preferenceFragment;
    private UserProfileFragment userProfileFragment;

    public MainActivityFragmentManager(MainActivity context, MBToolBar toolbar) {
        this.toolbar = toolbar;
        this.resources = context.getResources();
        this.context = context;
        this.supportManager = context.getSupportFragmentManager();
        this.manager = context.getFragmentManager();
        // Picks up fragments the managers restored after the activity was recreated.
        // hideAllFragments can then hide them before their screen is requested again; any that are
        // absent stay null.
        readFragmentsFromManager();
    }

    private void readFragmentsFromManager() {
        mainFragment = (MainFragment) supportManager.findFragmentByTag(TAG_MAIN);
        conferenceFragment = (ConferenceFragment) supportManager.findFragmentByTag(TAG_CONFERENCE);
        callSettingsFragment = (CallSettingsFragment) supportManager.findFragmentByTag(TAG_CALL_SETTINGS);
        operatorHandlingFragment = (OperatorHandlingFragment) supportManager.findFragmentByTag(TAG_OPERATOR_HANDLING);
        // The preference fragment is looked up in the platform manager, unlike every other screen.
        preferenceFragment = (MBPreferenceFragment) manager.findFragmentByTag(TAG_PREFERENCE);
        userProfileFragment = (UserProfileFragment) supportManager.findFragmentByTag(TAG_MY_PROFILE);
    }

    public void onSearchAndCallsRequested() {

        toolbar.setTitle(resources.getString(R.string.app_name));

        FragmentTransaction fragmentTransaction = supportManager
                .beginTransaction();

        // Looking the fragment up again by tag reuses an instance already in the manager instead
        // of adding a second one into content_frame.
        mainFragment = (MainFragment) supportManager.findFragmentByTag(TAG_MAIN);

        if (mainFragment == null) {
            mainFragment = new MainFragment();
            fragmentTransaction.add(R.id.content_frame,
                    mainFragment, TAG_MAIN);
        }

        // If the target is visible, hideAllFragments queues a hide for it too. The show after it
        // wins because the transaction applies operations in order, so only the target ends up
        // visible.
        hideAllFragments(fragmentTransaction);
        fragmentTransaction.show(mainFragment);

        // commit runs later, so a just-created MainFragment has no pager yet. Its refresh methods
        // check for a null pager and do nothing, and they act only on an instance already showing.
        fragmentTransaction.commit();

        mainFragment.refreshCallLogFragment();
        mainFragment.refreshSearchFragment();
    }

    /**
     * Forwards only when a main screen is already in the manager; before that the profile update
     * is dropped.
     */
    public void updateLatestSelfStatus(com.talrimex.mbedriftsnett.domain.UserProfile profile) {
        mainFragment = (MainFragment) supportManager.findFragmentByTag(TAG_MAIN);
        if(mainFragment != null){
            mainFragment.updateLatestSelfStatus(profile);
        }
    }

    /**
     * Only fragments that are cached and currently visible get a hide. The preference fragment
     * belongs to the platform manager, so it is hidden in its own transaction that is committed at
     * once and not through the one passed in.
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {

        if (preferenceFragment != null && preferenceFragment.isVisible()) {
            android.app.FragmentTransaction transaction = manager
                    .beginTransaction();
            transaction.hide(preferenceFragment);
            transaction.commit();
        }

        if (mainFragment != null && mainFragment.isVisible()) {
            fragmentTransaction.hide(mainFragment);
        }

        if (conferenceFragment != null && conferenceFragment.isVisible()) {
            fragmentTransaction.hide(conferenceFragment);
        }

        if (callSettingsFragment != null && callSettingsFragment.isVisible()) {
            fragmentTransaction.hide(callSettingsFragment);
        }

        if (operatorHandlingFragment != null && operatorHandlingFragment.isVisible()) {
            fragmentTransaction.hide(operatorHandlingFragment);
        }

        if (userProfileFragment != null && userProfileFragment.isVisible()){
            fragmentTransaction.hide(userProfileFragment);
        }
    }

    public void onMyProfileRequested(){
        toolbar.setTitle(context.getString(R.string.my_profile_fragment_title));

        FragmentTransaction fragmentTransaction = supportManager
                .beginTransaction();

        userProfileFragment = (UserProfileFragment) supportManager.findFragmentByTag(TAG_MY_PROFILE);

        if(userProfileFragment == null){
            userProfileFragment = new UserProfileFragment();
            fragmentTransaction.add(R.id.content_frame, userProfileFragment, TAG_MY_PROFILE);
        }

        hideAllFragments(fragmentTransaction);
        fragmentTransaction.show(userProfileFragment);

        fragmentTransaction.commit();

        // Usage is recorded on every request, even when the profile screen was already showing.
        UsageTracking.onMyProfile();
    }

    public void onConferenceRequested() {

        toolbar.setTitle(resources.getString(R.string.conference_fragment_title));

        FragmentTransaction fragmentTransaction = supportManager
                .beginTransaction();

        conferenceFragment = (ConferenceFragment) supportManager.findFragmentByTag(TAG_CONFERENCE);

        if (conferenceFragment == null) {
            conferenceFragment = new ConferenceFragment();
            fragmentTransaction.add(R.id.content_frame,
                    conferenceFragment, TAG_CONFERENCE);
        }

        hideAllFragments(fragmentTransaction);
        fragmentTransaction.show(conferenceFragment);

        fragmentTransaction.commit();

        UsageTracking.onConferenceFragment();
    }

    public void onSettingsCallRequested() {

        toolbar.setTitle(resources.getString(R.string.tab_settings_call));

        FragmentTransaction fragmentTransaction = supportManager
                .beginTransaction();

        callSettingsFragment = (CallSettingsFragment) supportManager.findFragmentByTag(TAG_CALL_SETTINGS);

        if (callSettingsFragment == null) {
            callSettingsFragment = new CallSettingsFragment();
            fragmentTransaction.add(R.id.content_frame,
                    callSettingsFragment, TAG_CALL_SETTINGS);
        }

        hideAllFragments(fragmentTransaction);
        fragmentTransaction.show(callSettingsFragment);

        fragmentTransaction.commit();

        UsageTracking.onCallSettingsFragment();
    }

    public void onOperatorHandlingRequested() {

        toolbar.setTitle(resources.getString(R.string.tab_settings_operator));

        FragmentTransaction fragmentTransaction = supportManager
                .beginTransaction();

        operatorHandlingFragment = (OperatorHandlingFragment) supportManager.findFragmentByTag(TAG_OPERATOR_HANDLING);

        if (operatorHandlingFragment == null) {
            operatorHandlingFragment = new OperatorHandlingFragment();
            fragmentTransaction.add(R.id.content_frame,
                    operatorHandlingFragment, TAG_OPERATOR_HANDLING);
        }

        hideAllFragments(fragmentTransaction);
        fragmentTransaction.show(operatorHandlingFragment);
        fragmentTransaction.commit();

        UsageTracking.onOperatorHandlingFragment();
    }

    /**
     * Needs the platform fragment API, which exists from Honeycomb on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onSettingsRequested() {

        toolbar.setTitle(resources.getString(R.string.settings));

        android.app.FragmentTransaction fragmentTransaction = manager
                .beginTransaction();

        preferenceFragment = (MBPreferenceFragment) manager.findFragmentByTag(TAG_PREFERENCE);

        if (preferenceFragment == null) {
            preferenceFragment = new MBPreferenceFragment();
            fragmentTransaction.add(R.id.content_frame,
                    preferenceFragment, TAG_PREFERENCE);
        }


        // The support fragments are hidden in their own committed transaction. fragmentTransaction
        // belongs to the platform manager and cannot carry their hides.
        FragmentTransaction transaction = supportManager
                .beginTransaction();
        hideAllFragments(transaction);
        transaction.commit();


        // Shows the preference screen after the support hides are queued. hideAllFragments also
        // queued a hide of this fragment in a separate transaction if it was visible.
        fragmentTransaction.show(preferenceFragment);
        fragmentTransaction.commit();
        UsageTracking.onPreferenceFragment();
    }

    public void onSettingsMoreInfoRequested() {
        // The page opens in whatever app handles ACTION_VIEW for this URI. startActivity throws
        // ActivityNotFoundException if no app can.
        Uri uri = Uri.parse("http://redir.example/androidmbnappguide");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The usage event is recorded before the launcher helper runs.
     */
    public void onMittTelenorRequested() {
        UsageTracking.onMittTelenorFragment();
        MyTelenorLauncher.launchIntent(context);
    }

    /**
     * Getters return the cached fields. A field is null until its screen is found by tag or
     * created, and the request methods and the constructor keep it current.
     */
    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public ConferenceFragment getConferenceFragment() {
        return conferenceFragment;
    }

    public CallSettingsFragment getCallSettingsFragment() {
        return callSettingsFragment;
    }

    public OperatorHandlingFragment getOperatorHandlingFragment() {
        return operatorHandlingFragment;
    }

    public MBPreferenceFragment getPreferenceFragment() {
        return preferenceFragment;
    }

    public UserProfileFragment getUserProfileFragment(){
        return userProfileFragment;
    }
}
