/*
 * Sets up the main screen's toolbar and drawer, plus the helpers that fragments and permission
 * callbacks use, then routes drawer choices to MainActivityFragmentManager. On a fresh start it
 * opens search and calls, schedules the dialer index, starts the auto search service when enabled,
 * runs StartUpTask in the background and may show the tutorial. Each resume re-checks the auto
 * search permission and updates the local configuration. Permission and activity results are
 * passed on to the matching helper.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;

import com.talrimex.mbedriftsnett.AutoSearchService;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.drawer.DrawerItemFactory;
import com.talrimex.mbedriftsnett.activity.main.drawer.DrawerListener;
import com.talrimex.mbedriftsnett.activity.main.drawer.DrawerMenuAdapter;
import com.talrimex.mbedriftsnett.activity.main.drawer.DrawerMenuItem;
import com.talrimex.mbedriftsnett.dialer.service.DialerIndexServiceScheduler;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.fragment.CallPermissionManagerProvider;
import com.talrimex.mbedriftsnett.fragment.SendSMSPermissionManagerProvider;
import com.talrimex.mbedriftsnett.fragment.search.NumberEntryDatabase;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.push.MBPushTokenRegistrationService;
import com.talrimex.mbedriftsnett.push.generic.CloudMessageFacadeFactory;
import com.talrimex.mbedriftsnett.tutorial.TutorialActivity;
import com.talrimex.mbedriftsnett.tutorial.TutorialStore;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.SearchPageFetcher;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

/**
 * The main screen: a toolbar and a drawer whose items show the sections of the app.
 */
public class MainActivity extends AppCompatActivity
        implements DrawerListener, CallPermissionManagerProvider, SendSMSPermissionManagerProvider {

    /**
     * Request code that onActivityResult compares against, to route the result to
     * autoSearchPermissionUtil.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 101;

    private MBToolBar toolbar;
    private DrawerLayout drawerLayout;
    private DrawerMenuAdapter drawerMenuAdapter;
    private MainActivityFragmentManager fragmentManager;
    private AutoSearchPermissionUtil autoSearchPermissionUtil;
    private ConfigurationUpdateModel configurationUpdateModel;
    private CallPermissionManager callPermissionManager;
    private SendSMSPermissionManager smsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it sets is already in place when the layout
        // inflates.
        LanguageHelper.overrideSystemLocale(this);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.configure(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation button. syncState makes the
        // button match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar.getToolbar(),
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The activity is passed for both arguments. It implements DrawerListener, and
        // onMenuItemSelected handles the chosen items.
        drawerMenuAdapter = new DrawerMenuAdapter(this, this);
        RecyclerView drawerList = findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(drawerMenuAdapter);

        // These helpers are created before any resume or result callback that uses them can run.
        callPermissionManager = new CallPermissionManager(this);
        smsManager = new SendSMSPermissionManager(this);
        autoSearchPermissionUtil = new AutoSearchPermissionUtil(this);
        configurationUpdateModel = new ConfigurationUpdateModel(this);
        fragmentManager = new MainActivityFragmentManager(this, toolbar);

        // savedInstanceState is null only on a fresh start. On recreation this skips re-adding the
        // search fragment, the startup chores and the tutorial.
        if (savedInstanceState == null) {
            fragmentManager.onSearchAndCallsRequested();
            startUpChores();
            if (new TutorialStore(this).shoudlShowIntro()) {
                startActivity(TutorialActivity.createLaunchIntent(this));
            }
        }
    }

    /**
     * Schedules the periodic dialer index, then starts auto search only when enabled.
     * ContextCompat.startForegroundService uses the foreground-service start where the platform
     * requires it. The remaining network work goes to StartUpTask on the thread pool.
     */
    private void startUpChores() {
        DialerIndexServiceScheduler.schedulePeriodical(getApplicationContext());
        if (AndroidSettings.getInstance(this).isAutoSearchEnabled()) {
            ContextCompat.startForegroundService(this, new Intent(this, AutoSearchService.class));
        }
        TaskExecutor.threadPoolExecute(new StartUpTask(getApplicationContext()));
    }

    /**
     * Fills the offline copy of the corporate directory and registers the device for push messages.
     */
    private static class StartUpTask extends AsyncTask<Object, Void, Void> {

        /**
         * Holds the application context given in startUpChores. As a static nested class, the task
         * keeps no reference to the activity.
         */
        private final android.content.Context context;

        StartUpTask(android.content.Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // The two steps sit in separate try blocks, so a failed directory fetch still lets
            // token registration run. Each failure is only logged as a warning.
            try {
                // The directory is fetched only while no corporate entries are stored.
                if (new NumberEntryDatabase(context).getCorporateEntries().isEmpty()) {
                    new SearchPageFetcher(context).fetch();
                }
            } catch (Exception e) {
                new Log().w("Unable to fetch the corporate directory", e);
            }
            try {
                CloudMessageFacadeFactory.create(context).updateTokenIfRequired(
                        "YOUR_CLOUD_MESSAGING_SENDER_ID",
                        new MBPushTokenRegistrationService(AndroidSettings.getInstance(context)));
            } catch (Exception e) {
                new Log().w("Unable to register the push token", e);
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks run on every resume, including the return from the overlay or permission
        // screens.
        autoSearchPermissionUtil.showAutoSearchDeniedDialogIfNecessary();
        configurationUpdateModel.updateLocalConfiguration();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any configuration update still running when the activity is destroyed.
        configurationUpdateModel.disposeDisposable();
    }

    public MBToolBar getToolbar() {
        return toolbar;
    }

    public void removeMenuItem(String itemId) {
        drawerMenuAdapter.removeMenuItem(itemId);
    }

    /**
     * Hands the profile to the fragment manager so the shown fragments get the latest self status.
     */
    public void onUserProfileSet(UserProfile profile) {
        fragmentManager.updateLatestSelfStatus(profile);
    }

    @Override
    public CallPermissionManager getManager() {
        return callPermissionManager;
    }

    @Override
    public SendSMSPermissionManager getSmsManager() {
        return smsManager;
    }

    /**
     * The first matching item type decides which section is shown. An item matching none still
     * becomes the selected item, and the drawer closes either way.
     */
    @Override
    public void onMenuItemSelected(DrawerMenuItem item) {
        if (DrawerItemFactory.isMyProfile(item)) {
            fragmentManager.onMyProfileRequested();
        } else if (DrawerItemFactory.isCallsAndSearch(item)) {
            fragmentManager.onSearchAndCallsRequested();
        } else if (DrawerItemFactory.isConference(item)) {
            fragmentManager.onConferenceRequested();
        } else if (DrawerItemFactory.isCallSettings(item)) {
            fragmentManager.onSettingsCallRequested();
        } else if (DrawerItemFactory.isOperatorHandling(item)) {
            fragmentManager.onOperatorHandlingRequested();
        } else if (DrawerItemFactory.isSettings(item)) {
            fragmentManager.onSettingsRequested();
        } else if (DrawerItemFactory.isUserGuide(item)) {
            fragmentManager.onSettingsMoreInfoRequested();
        } else if (DrawerItemFactory.isMittTelenor(item)) {
            fragmentManager.onMittTelenorRequested();
        }
        drawerMenuAdapter.setSelectedMenuItem(item);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The auto search request is routed to its util. Every result, that one included, is also
        // given to both permission managers.
        if (requestCode == PermissionHelper.PERMISSION_AUTOSOK) {
            autoSearchPermissionUtil.handleAutosokPermissionResult(grantResults);
        }
        callPermissionManager.permissionResult(requestCode, permissions, grantResults);
        smsManager.permissionResult(requestCode, permissions, grantResults);
    }

    /** The fragments look up and show their own items (add favourite, save, transfer) in this menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu, then returns the superclass's result.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            autoSearchPermissionUtil.onRequestOverdrawPermissionResult();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The search key is consumed only when a main fragment exists and says it will handle the
        // key. The null check comes first, so the second test never runs on a missing fragment.
        // Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && fragmentManager.getMainFragment() != null
                && fragmentManager.getMainFragment().willHandleSearchKeyCode()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
