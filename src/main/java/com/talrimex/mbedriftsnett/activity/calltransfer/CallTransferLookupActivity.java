/*
 * Screen for choosing where to transfer a call, with two pager tabs: page 0 holds transfer entries
 * and page 1 holds corporate results. One shared search field sends each query to whichever page
 * is showing. Picking an entry either transfers the call through CallTransferManager or, for
 * entries that are not NumberEntry, first looks the number up in contacts. Fragment references are
 * fetched from the pager adapter only when their page is current, so either may still be null when
 * text arrives.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.aquarius.utils.NetworkUtils;
import com.tortevio.aquarius_contacts.contact.Contact;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.favorite.FavoriteLookupActivity;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.lookup.view.FavoriteLookupItemLayout;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.autosearch.AutoSearchViewManager;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.fragment.SendSMSPermissionManagerProvider;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.calltransfer.CallTransferManager;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.contact.ContactLookupTask;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.common.SlidingTabLayout;

import java.util.HashSet;
import java.util.Map;

/**
 * Receives notice of fragment creation and entry clicks from the hosted fragments.
 */
public class CallTransferLookupActivity extends AppCompatActivity implements OnInstantiateCompleteListener, EntryListListener, SendSMSPermissionManagerProvider {

    private CallPermissionManager callPermissionManager;
    private SendSMSPermissionManager sendSMSPermissionManager;

    private FavoriteLookupItemLayout favoriteLookupLayout;
    private SlidingTabLayout tabLayout;
    private ViewPager pager;
    private AutoCompleteTextView searchField;
    private TransferEntriesFragment entriesFragment;
    private CorporateFragment corporateFragment;
    private MBToolBar toolbar;
    /**
     * Public so other classes can reach the same manager; it is created in onCreate after the SMS
     * permission manager it depends on.
     */
    public CallTransferManager callTransferManager;

    private NetworkUtils networkUtils;
    private TransferPagerAdapter fragmentAdapter;
    private ContactLookupTask contactLookupTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bind must run first because every later setup step and the overridden setTitle
        // dereference the views it looks up. createViewPager installs the adapter before
        // createTabs hands the pager to the tab layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);
        bind();
        configureSearchField();
        createViewPager();
        createTabs();
        setFavoritesOnClickListener();

        toolbarDelayedConfiguration();

        callPermissionManager = new CallPermissionManager(this);
        sendSMSPermissionManager = new SendSMSPermissionManager(this);
        networkUtils = new NetworkUtils(this);
        // Calls the overridden setTitle, which configures the toolbar, so it must come after bind.
        setTitle(getString(R.string.call_transfer_title));
        UsageTracking.onCallTransferLookupActivity();
        callTransferManager = new CallTransferManager(this, sendSMSPermissionManager);

        removeAnyAutoSearchWindows();
    }

    private void hideSoftKeyboard() {
        // Hides the keyboard using the search field's window token, so it depends on bind having
        // run.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    private void configureSearchField() {
        // Page 0 is shown first and takes hint index 1; the page listener swaps the indexes when
        // tabs change.
        searchField.setHint(SearchConfigFactory.getSearchHintForTabIndex(this, 1));
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search key press runs a full search on the current page instead of the
                // incremental query used while typing.
                if (isSearchAction(actionId, event)) {
                    if (pager.getCurrentItem() == 0) {
                        refreshEntriesFragment();
                        if (entriesFragment != null) {
                            entriesFragment.search();
                        }
                    } else if (corporateFragment != null) {
                        corporateFragment.search(false);
                    }
                    hideSoftKeyboard();
                    return true;
                } else {
                    return false;
                }
            }

            private boolean isSearchAction(int actionId, KeyEvent event) {
                // IME_NULL and a non-null Enter key event cover hardware keyboards and editors
                // that send no specific action, so Enter from a physical keyboard also searches.
                return actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }

        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke goes only to the visible page; the null checks matter because the
                // fragments are looked up lazily.
                if (pager.getCurrentItem() == 1) {
                    if (corporateFragment != null) {
                        corporateFragment.onQueryChanged(s.toString());
                    }
                } else {
                    if (entriesFragment != null) {
                        entriesFragment.onQueryChanged(s.toString());
                        // The entries page also uses the raw text to update its manual transfer
                        // option, so a typed number can be transferred directly.
                        entriesFragment.updateManualTransferView(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the edit is applied, and only on the entries page; the corporate page
                // gets no equivalent call.
                if (pager.getCurrentItem() == 0 && entriesFragment != null) {
                    entriesFragment.consecutiveSearch(s.toString());
                }
            }
        });
        // When the field gains focus, the old query is selected, so typing replaces it.
        searchField.setSelectAllOnFocus(true);
    }

    private void bind() {
        toolbar = (MBToolBar) findViewById(R.id.toolbar);
        SearchHeaderView searchHeaderView = (SearchHeaderView) findViewById(R.id.search_header_view);
        setBackgroundColor(searchHeaderView);
        searchField = (AutoCompleteTextView) searchHeaderView.findViewById(R.id.search_header_autocomplete);
        favoriteLookupLayout = (FavoriteLookupItemLayout) findViewById(R.id.lookup_favorite_item);
        tabLayout = (SlidingTabLayout) findViewById(R.id.main_tab_layout);
        pager = (ViewPager) findViewById(R.id.main_view_pager);
    }

    private void setBackgroundColor(SearchHeaderView searchHeaderView) {
        // Paints the header container with the primary color resource.
        LinearLayout headerContainer = (LinearLayout) searchHeaderView.findViewById(R.id.search_header_view_container);
        headerContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbar.configure(this);
        toolbar.setTitle(title.toString());
    }

    private void refreshEntriesFragment() {
        // Only fetches the fragment while page 0 is current; on page 1 entriesFragment keeps
        // whatever value it had before.
        if (pager != null && fragmentAdapter != null && pager.getCurrentItem() == 0) {
            entriesFragment = fragmentAdapter.getTransferEntriesFragment();
        }
    }

    private void refreshCorporateFragment() {
        if (pager != null && fragmentAdapter != null && pager.getCurrentItem() == 1) {
            // Besides fetching the fragment, reruns its search with true and refreshes presence,
            // so returning to or resuming on page 1 reloads results.
            corporateFragment = fragmentAdapter.getCorporateFragment();
            if (corporateFragment != null) {
                corporateFragment.search(true);
                corporateFragment.executePresenceTask();
            }
        }
    }

    private void createTabs() {
        tabLayout.setCustomTabView(R.layout.tab_view, R.id.tab_view_title);
        tabLayout.setViewPager(pager);
        // Indicator and divider return color values, with 0 being fully transparent, while the
        // selected and not-selected methods return color resource ids.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }

            @Override
            public int getTabSelectedColor() {
                return R.color.white;
            }

            @Override
            public int getTabNotSelectedColor() {
                return R.color.white_transparent_50;
            }
        });
    }

    private void createViewPager() {
        // A limit of 2 keeps both pages alive while the other is shown, so neither fragment is
        // destroyed when switching tabs.
        pager.setOffscreenPageLimit(2);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching to page 0 re-applies the current text so the entries list matches a
                // query typed on the other tab.
                if (position == 0) {
                    searchField.setHint(SearchConfigFactory.getSearchHintForTabIndex(CallTransferLookupActivity.this, 1));
                    refreshEntriesFragment();
                    if (entriesFragment != null) {
                        entriesFragment.onQueryChanged(searchField.getText().toString());
                        entriesFragment.notifyDatasetChanged();
                    }
                } else if(position == 1) {
                    searchField.setHint(SearchConfigFactory.getSearchHintForTabIndex(CallTransferLookupActivity.this, 0));
                    // Page 1 is refreshed through refreshCorporateFragment, which also reruns its
                    // search and presence lookup.
                    refreshCorporateFragment();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        fragmentAdapter = new TransferPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(fragmentAdapter);
    }

    private void setFavoritesOnClickListener() {
        favoriteLookupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClick();
            }
        });
    }

    private void onFavoriteClick() {
        // Opens the favorites lookup in transfer mode; a RESULT_OK reply is handled in
        // onActivityResult.
        FavoriteLookupActivity.launch(this, LookupType.TRANSFER);
    }

    private void toolbarDelayedConfiguration() {
        // The listener removes itself on its first call, so the favorite item is configured once,
        // after layout and before the first draw, when the toolbar title view it uses is ready.
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets that first draw go ahead.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                configureFavoriteItem();
                return true;
            }
        });
    }

    private void configureFavoriteItem() {
        favoriteLookupLayout.configure(getToolbarTitleView(), getString(R.string.lookup_favorites_transfer));
    }

    @Override
    public SendSMSPermissionManager getSmsManager() {
        return sendSMSPermissionManager;
    }

    public FavoriteLookupItemLayout getFavoriteLookupLayout() {
        return favoriteLookupLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any progress dialog is dismissed first, then only the SMS permission manager receives
        // the result.
        callTransferManager.removeProgressDialog();
        sendSMSPermissionManager.permissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Removes any active autosearch windows.
     */
    private void removeAnyAutoSearchWindows() {
        AutoSearchViewManager.getInstance(this).hideAutoSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both refreshes check the current page, so only the visible page's fragment is fetched
        // and, for page 1, searched again.
        refreshEntriesFragment();
        refreshCorporateFragment();
        UsageTracking.startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UsageTracking.stopTracking();
        // Stops any pending contact lookup so its result is not handled while the screen is in the
        // background.
        cancelLookupTask();
    }

    public void tryTransferTo(String number, String displayName, Uri contactImageUri, Uri corporateContactImageUri) {
        // Passes this activity as the context used for the transfer.
        callTransferManager.transferCall(this, number, displayName, contactImageUri, corporateContactImageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects from auto-search when the activity is destroyed; this needs onCreate to have
        // created the manager.
        callTransferManager.disconnectFromAutoSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result closes this screen, whatever the request code, so a transfer
        // completed from a launched screen also ends the lookup.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    public View getToolbarTitleView() {
        return toolbar.getTitleView();
    }

    public AutoCompleteTextView getSearchField() {
        return searchField;
    }

    @Override
    public void onFragmentInstationationComplete() {
        // Called once the pager's fragments exist, so page 0 gets its fragment reference even
        // before the first resume refresh.
        refreshEntriesFragment();
    }

    @Override
    public void onEntryItemClicked(EntryViewHolder viewHolder, final EntryItemDisplayable entryItem) {
        if (entryItem != null) {
            // NumberEntry items are transferred at once using the full number; other entries first
            // need a contact check.
            if (entryItem instanceof NumberEntry) {
                tryTransferTo(entryItem.getPhoneNumber().getFullNumber(), entryItem.getDisplayName(), entryItem.getContactImage(), entryItem.getCorporateContactImage());
            } else {
                HashSet<String> numbers = new HashSet<>();
                // Keyed by the actual number, which is also the key used to read the lookup
                // result.
                numbers.add(entryItem.getPhoneNumber().getActualNumber());
                cancelLookupTask();
                contactLookupTask = new ContactLookupTask(this, numbers) {
                    @Override
                    public void onContactLookupFinished(Map<String, Contact> contacts, Map<String, Uri> contactImages) {
                        // Exactly one match opens the entry details with that contact's lookup
                        // key; no match transfers directly; two or more matches do nothing. For
                        // example, a single contact found for the number leads to
                        // EntryDetailsLauncher instead of a transfer.
                        if (contacts.size() > 0 && contacts.size() < 2) {
                            // Builds the details entry from the display name and the plain number,
                            // not the full number used for transfers.
                            CallTransferEntry callTransferEntry = new CallTransferEntry(entryItem.getDisplayName(), entryItem.getPhoneNumber().getNumber());
                            callTransferEntry.setLookupKey(contacts.get(entryItem.getPhoneNumber().getActualNumber()).getLookupKey());
                            EntryDetailsLauncher.launch(CallTransferLookupActivity.this, callTransferEntry);
                        } else if (contacts.size() == 0) {
                            tryTransferTo(entryItem.getPhoneNumber().getFullNumber(), entryItem.getDisplayName(), entryItem.getContactImage(), entryItem.getCorporateContactImage());
                        }
                    }
                };
                // Runs the lookup on the shared thread pool, so the callback arrives
                // asynchronously.
                TaskExecutor.threadPoolExecute(contactLookupTask);
            }
        }
    }

    private void cancelLookupTask() {
        // Null until the first non-number entry is clicked.
        if (contactLookupTask != null) {
            contactLookupTask.cancel(true);
        }
    }

    @Override
    public void onEntryActionClicked(Action action) {
        try {
            onActionInvoked(action);
        } catch (PermissionException e) {
            // A missing permission is reported to the call permission manager with the failed
            // command, or null when the action is null.
            callPermissionManager.noPermission(action != null ? action.getCommand() : null);
        }
    }

    private void onActionInvoked(Action action) throws PermissionException {
        // A null action or command is ignored, so no exception and no permission prompt follow.
        if (action != null && action.getCommand() != null) {
            action.getCommand().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button only closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
