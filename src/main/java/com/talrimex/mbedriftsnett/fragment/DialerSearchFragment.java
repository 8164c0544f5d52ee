/*
 * A T9 dialer screen that filters a local lookup index as the user types and lists the matches. On
 * activity creation it binds the views, installs the adapter (which starts an initial filter with
 * a null query), and starts a background index build; when the build finishes, it re-filters with
 * the dialer's current display value. Every value change starts a new DialerFilterTask, but only
 * the task currently held in filterTask may update the list, so late results from earlier input
 * are dropped. Tapping a row opens entry details built from a local contact, or from a call-log or
 * favorite record loaded from its database.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tortevio.aquarius.utils.contact.Contact;
import com.tortevio.aquarius.utils.contact.ContactParcel;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.MainActivity;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.lookup.SearchLookupActivity;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.SearchResultAdapter;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.callog.CallLogDatabase;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.DialerEntryType;
import com.talrimex.mbedriftsnett.dialer.database.DialerEntryFacade;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.marshalling.NumberEntryMarshaller;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.fragment.support.BaseFragment;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.view.common.ListLoadingOverlay;
import com.talrimex.mbedriftsnett.view.dialer.DialerCallback;
import com.talrimex.mbedriftsnett.view.dialer.T9Dialer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing DialerCallback lets the T9Dialer report each display change through onChangedValue
 * once bindViews has registered this fragment.
 */
public class DialerSearchFragment extends BaseFragment implements DialerCallback {

    private T9Dialer dialerView;
    private ListLoadingOverlay listLoadingOverlay;
    private SearchResultAdapter listAdapter;
    private ListView resultList;
    private LinearLayout emptyView;
    private DialerEntryFacade dialerEntryFacade;
    /**
     * Kept so that reloadDialerEntries can skip starting a second index build while one is still
     * running.
     */
    private AsyncTask<Void, Void, Void> indexTask;
    /**
     * Holds the most recently started filter; onPostExecute compares each task against it to
     * decide whether its results are current.
     */
    private DialerFilterTask filterTask;
    private CallLogDatabase callLogDatabase;
    private FavoritesDatabase favoriteDatabase;
    /**
     * Stays NORMAL until setTransferState. TRANSFER changes where the empty-view buttons go, drops
     * entries without a usable number from the results, and is passed on to the details screen.
     */
    private LookupType lookupType = LookupType.NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_search);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindViews must run before setListAdapter, whose initial filter shows the
        // loading overlay and whose clear command uses dialerView. The databases must exist before
        // any row can be tapped.
        bindViews();
        setListAdapter();
        setScrollListener();
        setLookupDataSources();
        setOnListItemClicked(resultList);
        reloadDialerEntries();
    }

    private void reloadDialerEntries() {
        // The facade is replaced on every call, even when an index build is already running and
        // the method returns early below.
        initDialerFacade();

        if (indexTask != null && indexTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // From API 11 the task is sent explicitly to the thread pool, so the index build runs
        // alongside filter tasks instead of queuing serially behind them.
        if (Build.VERSION.SDK_INT < 11) {
            indexTask = new DialerIndexTask().execute();
        } else {
            indexTask = new DialerIndexTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void bindViews() {
        resultList = (ListView) findViewById(R.id.dialer_search_result_list);
        emptyView = (LinearLayout) findViewById(R.id.dialer_search_result_list_empty);
        listLoadingOverlay = (ListLoadingOverlay) findViewById(R.id.dialer_search_list_loading_overlay);
        dialerView = (T9Dialer) findViewById(R.id.dialer_search_dialer);
        dialerView.registerForCallback(this);
        bindEmptyViewButtons();
    }

    private void bindEmptyViewButtons() {
        // The tab index is forwarded unchanged to the search screen, whichever of the two routes
        // the listener takes.
        findViewById(R.id.dialer_search_redirect_corporate).setOnClickListener(createSearchListener(0));
        findViewById(R.id.dialer_search_redirect_whois).setOnClickListener(createSearchListener(2));
    }

    private View.OnClickListener createSearchListener(final int tab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In transfer mode, a separate SearchLookupActivity receives the lookup type.
                // Otherwise the host is cast to MainActivity, so in normal mode the fragment must
                // live inside that activity.
                if (lookupType == LookupType.TRANSFER) {
                    SearchLookupActivity.launch(getActivity(), listAdapter.getQuery(), tab, lookupType);
                } else {
                    ((MainActivity) getActivity()).onSearchRequested(tab, listAdapter.getQuery());
                }
            }
        };
    }

    private void setListAdapter() {
        // The adapter's clear command resets both the list, through a null-query filter, and the
        // dialer's display.
        listAdapter = new SearchResultAdapter(getActivity(), new Command() {
            @Override
            public void execute() {
                onChangedValue(null);
                dialerView.wipeDisplayView();
            }
        });
        resultList.setAdapter(listAdapter);

        onChangedValue(null);
    }

    private void setScrollListener() {
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Starting a touch scroll collapses an expanded dialer. toggle is only called when
                // the dialer is not already collapsed, so the scroll never re-expands it.
                if (state == SCROLL_STATE_TOUCH_SCROLL && !isDialerCollapsed()) {
                    dialerView.toggle();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setLookupDataSources() {
        callLogDatabase = new CallLogDatabase(getContext());
        favoriteDatabase = new FavoritesDatabase(getContext());
    }

    private void setOnListItemClicked(ListView list) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast holds because getEntries fills the adapter only with DialerEntry
                // objects from the facade.
                DialerEntry entry = (DialerEntry) listAdapter.getItem(i);
                PhoneNumber number = entry.getPhoneNumber();
                // Rows with a hidden number only show a toast and never open details.
                if (number != null && number.isHidden()) {
                    onHiddenNumberClick();
                } else {
                    if (entry.type == DialerEntryType.LocalContact) {
                        Contact contact = toContact(entry);
                        ContactParcel contactParcel = new ContactParcel(contact);
                        EntryDetailsLauncher.launch(getActivity(), contactParcel, lookupType);
                    } else {
                        // getEntryItem resolves CallLog and FavoriteEntry types from their
                        // databases; for any other type it returns null.
                        NumberEntry numberEntry = getEntryItem(entry);
                        NumberEntryParcel numberEntryParcel = new NumberEntryParcel(numberEntry);
                        EntryDetailsLauncher.launch(getActivity(), numberEntryParcel, lookupType);
                    }
                }
            }
        });
    }

    private Contact toContact(DialerEntry entry) {
        Contact.Builder builder = Contact.Builder.getBuilder();
        // For local contacts, typeId serves as the lookup key, and the full number form is used
        // rather than the actual number.
        builder.lookupKey(entry.typeId);
        builder.displayName(entry.displayName);
        if (entry.getPhoneNumber() != null) {
            builder.number(entry.getPhoneNumber().getFullNumber());
        }
        return builder.build();
    }

    private NumberEntry getEntryItem(DialerEntry dialerEntry) {
        NumberEntry entry = null;

        if (dialerEntry.type == DialerEntryType.CallLog) {
            // typeId is the record id within the database that matches the entry's type.
            CallLogEntry callLogEntry = callLogDatabase.get(dialerEntry.typeId);
            entry = NumberEntryMarshaller.toNumberEntry(callLogEntry);
        } else if (dialerEntry.type == DialerEntryType.FavoriteEntry) {
            FavoriteEntry favoriteEntry = favoriteDatabase.getFavoriteById(dialerEntry.typeId);
            entry = NumberEntryMarshaller.toNumberEntry(favoriteEntry);
        }

        return entry;
    }

    private void onHiddenNumberClick() {
        Toast.makeText(getContext(), getContext().getString(R.string.call_log_disabled_item_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new list in the original order, keeping only entries that pass isValidPhoneNumber;
     * it is applied only in transfer mode.
     */
    private List<EntryItemDisplayable> removeEntriesWithoutValidPhoneNumber(List<EntryItemDisplayable> entries) {
        List<EntryItemDisplayable> validEntries = new ArrayList<>();
        for (EntryItemDisplayable entry : entries) {
            if (isValidPhoneNumber(entry.getPhoneNumber())) {
                validEntries.add(entry);
            }
        }

        return validEntries;
    }

    private boolean isValidPhoneNumber(PhoneNumber phoneNumber) {
        // A null number, or one whose actual-number string is null or empty, counts as invalid.
        return phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getActualNumber());
    }

    @Override
    public void onResume() {
        super.onResume();
        dialerView.onResume();
    }

    private void initDialerFacade() {
        dialerEntryFacade = new DialerEntryFacade(getContext());
    }

    @Override
    public void onChangedValue(String value) {
        // The field is overwritten before the task starts, which marks every earlier task still in
        // flight as stale.
        filterTask = new DialerFilterTask(value);
        if (Build.VERSION.SDK_INT < 11) {
            filterTask.execute();
        } else {
            filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class DialerFilterTask extends AsyncTask<Void, Void, List<EntryItemDisplayable>> {

        private String query;

        public DialerFilterTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay only appears while the facade has never been created, which is the case
            // for the initial filter started from setListAdapter. Later filters run without it.
            if (dialerEntryFacade == null) {
                showListLoadingOverlay();
            }
        }

        @Override
        protected List<EntryItemDisplayable> doInBackground(Void... voids) {
            // Each run creates a fresh facade and assigns the shared field from the background
            // thread before filtering.
            initDialerFacade();
            return getEntries(query);
        }

        private List<EntryItemDisplayable> getEntries(String query) {
            List<DialerEntry> dialerEntries = dialerEntryFacade.filter(query);
            List<EntryItemDisplayable> entries = new ArrayList<>();
            entries.addAll(dialerEntries);

            // The transfer-mode number check runs here in the background, so the UI thread only
            // receives the final list.
            if (lookupType == LookupType.TRANSFER) {
                entries = removeEntriesWithoutValidPhoneNumber(entries);
            }

            return entries;
        }

        @Override
        protected void onPostExecute(List<EntryItemDisplayable> entryItemDisplayables) {
            super.onPostExecute(entryItemDisplayables);
            // Example: the user types 2 and then 23. If the task for 2 finishes after the task for
            // 23 has started, filterTask already points to the 23 task, so the 2 results are
            // discarded.
            if (this != filterTask) {
                return;
            }

            listAdapter.setQuery(query);
            listAdapter.setEntries(entryItemDisplayables);
            boolean empty = entryItemDisplayables.isEmpty();
            // With zero results, the empty view and its two redirect buttons replace the list.
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            hideListLoadingOverlay();
        }
    }

    private class DialerIndexTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Builds the lookup index off the main thread, using the facade that
            // reloadDialerEntries created just before starting this task.
            dialerEntryFacade.constructLookupDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Re-run the current query against the freshly built index.
            onChangedValue(dialerView.getDisplayValue());
        }
    }

    public void setTransferState() {
        // listAdapter must already exist, so this is only valid after onActivityCreated. Results
        // already on screen are not refiltered; the number check applies from the next
        // onChangedValue.
        lookupType = LookupType.TRANSFER;
        listAdapter.setLookupType(lookupType);
    }

    public boolean isDialerCollapsed() {
        return dialerView.isCollapsed();
    }

    public void collapseDialer() {
        dialerView.collapse();
    }

    private void showListLoadingOverlay() {
        listLoadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideListLoadingOverlay() {
        listLoadingOverlay.setVisibility(View.GONE);
    }

}
