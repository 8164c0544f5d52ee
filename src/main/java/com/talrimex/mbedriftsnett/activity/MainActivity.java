/*
 * Hosts the app's main tabbed screen: each tab shows its fragment in one container, and the title
 * bar offers call transfer, an overflow menu and, in debug builds, a log email button. Startup
 * work also runs here: a background push-token update, a corporate cache fetch when the local
 * database has no corporate entries, and scheduling of the dialer index service. The selected
 * tab's name is saved with the instance state and restored on recreation. Key presses go to the
 * current fragment first, and Back sends the task to the background instead of finishing the
 * activity.
 */
package com.talrimex.mbedriftsnett.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.utils.DebugHelper;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.debug.DebugEmailTask;
import com.talrimex.mbedriftsnett.dialer.service.DialerIndexServiceScheduler;
import com.talrimex.mbedriftsnett.fragment.DialerSearchFragment;
import com.talrimex.mbedriftsnett.fragment.SearchFragment;
import com.talrimex.mbedriftsnett.fragment.search.NumberEntryDatabase;
import com.talrimex.mbedriftsnett.fragment.support.BaseFragment;
import com.talrimex.mbedriftsnett.fragment.support.BaseFragmentActivity;
import com.talrimex.mbedriftsnett.push.MBPushTokenRegistrationService;
import com.talrimex.mbedriftsnett.push.generic.CloudMessageFacade;
import com.talrimex.mbedriftsnett.push.generic.CloudMessageFacadeFactory;
import com.talrimex.mbedriftsnett.service.calltransfer.CallTransferManager;
import com.talrimex.mbedriftsnett.transfer.TransferIntent;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.Constants;
import com.talrimex.mbedriftsnett.utils.CritterHelper;
import com.talrimex.mbedriftsnett.utils.FontHelper;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.SearchPageFetcher;
import com.talrimex.mbedriftsnett.view.common.TabLayout;
import com.talrimex.mbedriftsnett.view.common.TabLayoutElement;

import java.io.IOException;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements TabLayout.TabChangedListener {

  /**
   * Bundle key under which onSaveInstanceState stores the current tab's name and setupTabs reads
   * it back.
   */
  private static final String SAVED_SELECTED_TAB_ELEMENT_TAG = "saved-selected-tab-element";

  private static final String MORE_INFO_URL = "http://redirect.example/androidmbnappguide";

  /**
   * Item ids for the popup overflow menu; the pre-Honeycomb dialog uses list positions 0 to 2 in
   * the same order instead.
   */
  private final int OVERFLOW_MENU_SETTINGS_CALL = 1;
  private final int OVERFLOW_MENU_SETTINGS = 2;
  private final int OVERFLOW_MENU_SETTINGS_MORE_INFO = 3;

  private TabLayout tabs;
  private Button overflowAnchor;
  private CallTransferManager callTransferManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: setupView assigns the tabs field that setupTabs reads, and
    // callTransferManager must exist before the transfer button can be clicked.
    super.onCreate(savedInstanceState);
    callTransferManager = new CallTransferManager(this);
    updatePushToken();
    setupView();
    initCritter();
    setupTabs(savedInstanceState);
    fetchCorporateCacheIfNecessary();
    scheduleDialerIndexService();
  }

  private void scheduleDialerIndexService() {
    DialerIndexServiceScheduler.schedulePeriodical(getApplicationContext());
  }

  private void updatePushToken() {
    CloudUpdateTokenTask cloudUpdateTokenTask = new CloudUpdateTokenTask();
    cloudUpdateTokenTask.execute();
  }

  /**
   * Updates the push token off the main thread; failures are only logged at debug level, so
   * startup continues without a token.
   */
  private class CloudUpdateTokenTask extends AsyncTask<Void, Void, Void> {

    private CloudMessageFacade facade;

    @Override
    protected Void doInBackground(Void... params) {
      facade = CloudMessageFacadeFactory.create(MainActivity.this);
      AndroidSettings settings = AndroidSettings.getInstance(MainActivity.this);
      try {
        facade.updateTokenIfRequired("YOUR_CLOUD_MESSAGING_SENDER_ID",
                new MBPushTokenRegistrationService(settings));
      } catch (IOException ignored) {
        new Log().d("Unable to get cloud message token", ignored);
      } catch (RequestExecutorException e) {
        new Log().d("Unable to update cloud message token", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Do nothing
    }
  }

  @Override
  protected void onDestroy() {
    // Disconnects the transfer manager from auto search before the activity is destroyed.
    if (callTransferManager != null) {
      callTransferManager.disconnectFromAutoSearch();
    }

    super.onDestroy();
  }

  protected void setupView() {
    setContentView(R.layout.main);

    // Setup tabs
    tabs = (TabLayout) findViewById(R.id.main_tabs);
    // The activity itself gets tab change callbacks, and onTabChanged swaps the shown fragment.
    tabs.setOnTabChangedListener(this);

    // Setup title bar
    setupTitleBar();
  }

  private View.OnClickListener transferClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Starts the transfer screen with a null argument, then lets the manager show a message if a
      // transfer is not possible.
      startActivity(TransferIntent.create(null));
      callTransferManager.showMessageIfCannotTransfer();
    }
  };

  private void setupTitleBar() {
    FontHelper.instance(this).typeFaceTextView(getTextView(R.id.titlebar_text), FontHelper.NORMAL);

    View transferView = findViewById(R.id.titlebar_button_call_transfer);
    transferView.setOnClickListener(transferClickListener);

    setupDebugEmailOption();
  }

  private void setupDebugEmailOption() {
    ImageButton debug = getImageButton(R.id.titlebar_button_send_log);
    // The click listener is attached only in debug builds, and the button is hidden otherwise.
    if (Constants.DEBUG)
      debug.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          new DebugEmailTask(MainActivity.this).execute();
        }
      });
    debug.setVisibility(Constants.DEBUG ? View.VISIBLE : View.GONE);
  }

  private void initCritter() {
    // Runs CritterHelper.initCritter only in debug builds when DebugHelper does not report debug
    // mode.
    if (Constants.DEBUG && !DebugHelper.isDebugMode(this))
      CritterHelper.initCritter(this);
  }

  protected void setupTabs(Bundle savedInstanceState) {
    // Falls back to the layout's current tab unless a saved tab name is present in the bundle.
    TabLayoutElement tabElement = tabs.getCurrentElement();
    if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_SELECTED_TAB_ELEMENT_TAG)) {
      tabElement = tabs.getTabElementWithName(savedInstanceState.getString(SAVED_SELECTED_TAB_ELEMENT_TAG));
    }

    this.tabs.selectTabElement(tabElement, true);

    configureOverflowTab();
  }

  private void configureOverflowTab() {
    overflowAnchor = getButton(R.id.main_overflow_element);
    overflowAnchor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Below Honeycomb a dialog list stands in for PopupMenu, which needs API 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
          showOverflowDialog();
        } else {
          showOverflowMenu();
        }
      }
    });
  }

  private void showOverflowDialog() {
    CharSequence[] items = new CharSequence[] {
        getString(R.string.tab_settings_call),
        getString(R.string.tab_settings),
        getString(R.string.tab_settings_more_info) };

    new AlertDialog.Builder(this)
    .setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Positions follow the items array above: 0 is call settings, 1 is settings, 2 is more
        // info.
        switch (which) {
          case 0:
            onSettingsCallRequested();
            break;
          case 1:
            onSettingsRequested();
            break;
          case 2:
            onSettingsMoreInfoRequested();
            break;
        }
      }
    })
    .create().show();
  }

  @TargetApi(11)
  private void showOverflowMenu() {
    PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.main_overflow_element));
    popupMenu.getMenu().add(0, OVERFLOW_MENU_SETTINGS_CALL, 0, getString(R.string.tab_settings_call));
    popupMenu.getMenu().add(0, OVERFLOW_MENU_SETTINGS, 0, getString(R.string.tab_settings));
    popupMenu.getMenu().add(0, OVERFLOW_MENU_SETTINGS_MORE_INFO, 0, getString(R.string.tab_settings_more_info));
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case OVERFLOW_MENU_SETTINGS_CALL:
            onSettingsCallRequested();
            break;
          case OVERFLOW_MENU_SETTINGS:
            onSettingsRequested();
            break;
          case OVERFLOW_MENU_SETTINGS_MORE_INFO:
            onSettingsMoreInfoRequested();
            break;
        }
        // Returning false tells PopupMenu the click was not consumed; each action has already run
        // in the switch.
        return false;
      }
    });
    popupMenu.show();
  }

  private void fetchCorporateCacheIfNecessary() {
    NumberEntryDatabase database = new NumberEntryDatabase(this);
    // Fetches search pages only when the corporate entry table is empty, so later launches use the
    // stored entries.
    if (database.getCorporateEntries().isEmpty()) {
      new SearchPageFetcher(this).fetch();
    }
  }

  private void onSettingsCallRequested() {
    startActivity(new Intent(this, CallSettingsActivity.class));
  }

  private void onSettingsRequested() {
    Intent intent = new Intent(this, SettingsActivity.class);
    startActivity(intent);
  }

  private void onSettingsMoreInfoRequested() {
    Uri uri = Uri.parse(MORE_INFO_URL);
    startActivity(new Intent(Intent.ACTION_VIEW, uri));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Store current tab
    outState.putString(SAVED_SELECTED_TAB_ELEMENT_TAG, tabs.getCurrentElement().getName());
  }

  /**
   * Selects the first tab whose fragment is a SearchFragment and shows a new instance of it built
   * from the tab number and optional query. Returns true in that case, or false when no such tab
   * exists.
   */
  public boolean onSearchRequested(int tabNumber, String query) {
    boolean startedSearch = false;

    List<TabLayoutElement> tabElements = tabs.getTabElements();
    for (TabLayoutElement element : tabElements) {
      if (element.getFragment() instanceof SearchFragment) {
        tabs.selectTabElement(element, false);
        Fragment fragment = element.getNewFragmentInstance();
        fragment.setArguments(bundleSearchArguments(tabNumber, query));
        showFragment(fragment);
        startedSearch = true;
        break;
      }
    }

    return startedSearch;
  }

  private Bundle bundleSearchArguments(int tabNumber, String query) {
    Bundle args = new Bundle();
    args.putInt("EXTRA_INITIAL_TAB_NUMBER", tabNumber);

    // A null or empty query is left out, so only the tab number is passed.
    if (!TextUtils.isEmpty(query)) {
      args.putString("EXTRA_INITIAL_QUERY", query);
    }

    return args;
  }

  private void showFragment(Fragment newFragment) {
    FragmentManager fm = getSupportFragmentManager();

    Fragment currentFragment = fm.findFragmentById(R.id.main_fragment_container);

    // Replaces the container only when the fragment shown is not this same instance, which avoids
    // committing an unneeded transaction when the same tab is chosen again.
    if (currentFragment == null || currentFragment != newFragment) {
      FragmentTransaction transaction = fm.beginTransaction();

      transaction.replace(R.id.main_fragment_container, newFragment);
      transaction.commit();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    BaseFragment currentFragment = getCurrentFragment();

    boolean consumed;
    // The current fragment handles the key first, and its true result stops further handling.
    if (currentFragment != null && currentFragment.onKeyUp(keyCode, event)) {
      consumed = true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back first collapses an expanded dialer, and only a collapsed dialer or another fragment
      // sends the task to the background. The activity is never finished here, and Back is always
      // reported as consumed.
      if (currentFragment instanceof DialerSearchFragment) {
        if (((DialerSearchFragment) currentFragment).isDialerCollapsed()) {
          moveTaskToBack(true);
        } else {
          ((DialerSearchFragment) currentFragment).collapseDialer();
        }
      } else {
        moveTaskToBack(true);
      }
      consumed = true;
    } else {
      consumed = super.onKeyUp(keyCode, event);
    }

    return consumed;
  }

  @Override
  public void onTabChanged(TabLayoutElement newElement) {
    // overflowAnchor is still null if a tab change is reported during setupTabs, because setupTabs
    // selects a tab before configureOverflowTab assigns the anchor.
    if (overflowAnchor != null) {
      overflowAnchor.setSelected(false);
    }

    showFragment(newElement.getFragment());
  }

  private BaseFragment getCurrentFragment() {
    // Casts the container's fragment to BaseFragment; returns null when the container is empty.
    return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
  }

}
