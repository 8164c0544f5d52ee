/*
 * Runs a paged corporate catalogue search inside CallTransferLookupActivity, using the host's
 * search field and SMS permission manager. On start it shows entries from the local
 * NumberEntryDatabase as a cache result, then runs a SearchTask on a thread pool. Each response is
 * stored in the CorporateController by page and pushed to the SourceSearchListAdapter. Scrolling
 * to the bottom asks for the controller's next page unless the list came from the cache, paging
 * has ended or a task is running. The searchTask field holds the latest task, and search and
 * onPause cancel it. PresenceTask sends the listed phone numbers to PresenceService and then
 * redraws the list.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.NumberEntryMarshaller;
import com.talrimex.mbedriftsnett.fragment.search.Controller;
import com.talrimex.mbedriftsnett.fragment.search.CorporateController;
import com.talrimex.mbedriftsnett.fragment.search.NumberEntryDatabase;
import com.talrimex.mbedriftsnett.fragment.search.SearchDirectoryController;
import com.talrimex.mbedriftsnett.fragment.search.SearchQuery;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.service.search.CorporateSearchService;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CorporateFragment extends Fragment implements EntryListListener,
        SearchDirectoryController.ControllerListener {

    // Views
    private RecyclerView recyclerView;
    private AutoCompleteTextView searchField;

    // Adapter
    private SourceSearchListAdapter resultAdapter;
    /**
     * When true, the next result replaces the list with that response's entries only, instead of
     * every page the controller has stored; onSearchResult clears it after use.
     */
    private boolean ignoreControllerCache = false;

    // Tasks
    private SearchTask searchTask;
    /**
     * Taken from the host activity in onActivityCreated and passed into the adapter, so it must be
     * set before configureRecyclerView runs.
     */
    private SendSMSPermissionManager sendSMsPermissionManager;

    // Services and controllers
    private CorporateSearchService corporateSearchService;
    private NumberEntryDatabase numberEntryDatabase;
    /**
     * Its source picks the branch in SearchTask and is passed along with each start and completion
     * callback.
     */
    private SearchConfig searchConfig;
    private LinearLayoutManager layoutManager;

    //Controllers
    private CorporateController corporateController;

    //Listeners
    private CallTransferLookupActivity callTransferLookupActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a CallTransferLookupActivity is kept; with any other host the field stays null and
        // SearchTask skips its error handling.
        if (context !=null && context instanceof CallTransferLookupActivity) {
            callTransferLookupActivity = (CallTransferLookupActivity)context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.transfer_entry_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.transfer_recycler_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the SMS manager and searchConfig must exist before configureRecyclerView
        // builds the adapter, and the adapter before createCorporateController seeds it. The
        // search field, controller and layout manager must exist before the cache load and first
        // search use them.
        sendSMsPermissionManager = getParent().getSmsManager();

        initSearchConfig();
        getParentViews();
        numberEntryDatabase = new NumberEntryDatabase(getContext());
        configureRecyclerView();
        createCorporateController();
        createSearchServices(getContext());
        loadCorporateCache();
        search(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a response that
        // arrives after pause never reaches the adapter.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    private void initSearchConfig() {
        searchConfig = SearchConfigFactory.createForSearchTab(getContext(),
                0, "");

        // Overrides the lookup type the factory set; the adapter receives this config in
        // configureRecyclerView.
        searchConfig.lookupType = LookupType.CORPORATE_TRANSFER;
    }

    private void getParentViews() {
        searchField = getParent().getSearchField();
    }

    private void configureRecyclerView() {
        resultAdapter = new SourceSearchListAdapter(getActivity(), this, getToolbarTitleView(),
                sendSMsPermissionManager);
        resultAdapter.updateSearchConfig(searchConfig);
        recyclerView.setAdapter(resultAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires on every scroll step while the end is reached, so duplicate page requests
                // are stopped only by the checks in onLoadNextPage; an empty list never triggers a
                // load.
                if (scrolledToBottom() && resultAdapter.getEntryItemCount() > 0) {
                    onLoadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list dismisses the keyboard opened by the host's search field.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftKeyboard();
                }
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private boolean scrolledToBottom() {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Example: with 20 items, the first visible at 15 and 5 children laid out, 5 + 15 = 20 >=
        // 20, so the end is reached; with the first visible at 14 the sum is 19 and it is not.
        return (visibleItemCount + firstVisibleItem) >= totalItemCount;
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token because the field belongs to the host activity, not
        // to this fragment's layout.
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    private void onLoadNextPage() {
        if (shouldLoadFromScroll()) {
            String query = getTrimmedQuery();
            onSearchStarted(query, searchConfig.source);
            // The next-page request reuses the trimmed text with the controller's next page index,
            // after onSearchStarted has shown the loading row.
            searchTask = new SearchTask(new SearchQuery(query, corporateController.getNextPageIndex()));
            TaskExecutor.threadPoolExecute(searchTask);
        }
    }

    private boolean shouldLoadFromScroll() {
        // Paging is blocked while the list shows database cache, once the controller reports no
        // more results, and while a task is running.
        return !corporateController.isCacheResult() && corporateController.couldBeMoreResults()
                && !isSearching();
    }

    private boolean isSearching() {
        // A task still PENDING in the executor does not count as searching; only a RUNNING one
        // does.
        return searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    private void createCorporateController() {
        // The adapter is seeded with whatever entries the new controller already holds, before any
        // search runs.
        corporateController = new CorporateController(getContext());
        List<EntryItemDisplayable> entries = corporateController.getEntries();
        resultAdapter.setEntryItems(entries, SearchSource.CORPORATE_CATALOGUE);
    }

    private void loadCorporateCache() {
        List<NumberEntry> numberEntries = numberEntryDatabase.getCorporateEntries();
        List<EntryItemDisplayable> displayableEntries =
                NumberEntryMarshaller.toDisplayableEntries(numberEntries);

        // Marking the list as cache blocks scroll paging and makes shouldRefreshStatus return
        // true.
        corporateController.setAsCacheResult(true);
        // Goes through onSearchCompleted so the loading row is hidden and the scroll position is
        // reapplied, as for a network result.
        onSearchCompleted(displayableEntries);
    }

    private View getToolbarTitleView() {
        // Returns null when detached or when hosted by another activity, and the adapter then
        // receives that null.
        if (getActivity() == null || !(getActivity() instanceof CallTransferLookupActivity)) {
            return null;
        }

        return ((CallTransferLookupActivity) getActivity()).getToolbarTitleView();

    }

    private void createSearchServices(Context context) {
        corporateSearchService = new CorporateSearchService(context);
    }

    @Override
    public void onEntryItemClicked(EntryViewHolder viewHolder, EntryItemDisplayable item) {
        getParent().onEntryItemClicked(viewHolder, item);
    }

    @Override
    public void onEntryActionClicked(Action action) {
        getParent().onEntryActionClicked(action);
    }

    @Override
    public void onControllerChanged(@NonNull Controller controller) {

    }

    @Override
    public void onQueryChanged(@NonNull String query) {
        // Every query change resets the controller and drops the corporate source from the
        // adapter's init set, but only an empty query starts a new search here.
        corporateController.reset(query);
        resultAdapter.removeFromInitSourceSet(SearchSource.CORPORATE_CATALOGUE);

        if (query.equals("")) {
            search(false);
        }
    }

    @Override
    public void onSearchStarted(@NonNull String query, @NonNull SearchSource source) {
        // Only shows the adapter's loading row; the query and source arguments are not read.
        resultAdapter.setLoadingItemVisible(true, searchConfig);
    }

    @Override
    public void onSearchCompleted(@Nullable List<EntryItemDisplayable> results,
                                  @NonNull SearchSource source) {

        // results is null after a failed request, and the adapter receives that null for the given
        // source.
        resultAdapter.setEntryItems(results, source);
        resultAdapter.setLoadingItemVisible(false, searchConfig);
        ensureContentReload();
    }

    private void ensureContentReload() {
        // Re-scrolls to the first fully visible item so the view keeps its current place after the
        // adapter data changes.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        layoutManager.scrollToPosition(position);
    }

    public void notifyDatasetChanged() {
        // Re-runs the current query and shows the controller's stored entries, not only the new
        // response.
        search(false);
    }

    public void search(boolean ignoreControllerCache) {
        this.ignoreControllerCache = ignoreControllerCache;
        String query = getTrimmedQuery();
        // Cancelling the previous task first keeps an older response from overwriting this one.
        stop();

        // in case of cached results from corporate recipients
        List<EntryItemDisplayable> entries = corporateController.getEntries();

        // The controller is reset only when it holds nothing, and with the untrimmed field text,
        // while the request below uses the trimmed query: "  abc " resets with the spaces and
        // searches "abc".
        if (entries == null || entries.isEmpty()) {
            corporateController.reset(searchField.getText().toString());
        }

        onSearchStarted(query, searchConfig.source);
        searchTask = new SearchTask(new SearchQuery(query));
        TaskExecutor.threadPoolExecute(searchTask);
    }

    private String getTrimmedQuery() {
        // Yields an empty string for a missing or empty field, so callers never get null.
        return searchField != null && !TextUtils.isEmpty(searchField.getText()) ?
                searchField.getText().toString().trim() : "";
    }

    private void stop() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    private void onSearchCompleted(List<EntryItemDisplayable> results) {
        onSearchCompleted(results, searchConfig.source);
    }

    private void onSearchResult(SearchResult searchResult) {
        int page = searchResult.page;

        // Only non-empty pages are stored under their page number; an empty page locks pagination
        // for the current query instead.
        if (searchResult.entries.size() > 0) {
            corporateController.addResult(page, searchResult);
        } else {
            corporateController.lockPaginationForCurrentQuery();
        }

        // If the controller now holds 40 entries across two pages, this one included, the list
        // shows all 40 with the flag clear but only this response's 20 with it set.
        if (ignoreControllerCache) {
            List<EntryItemDisplayable> entryItems =
                    NumberEntryMarshaller.toDisplayableEntries(searchResult.entries);
            onSearchCompleted(entryItems);
        } else {
            onSearchCompleted(corporateController.getEntries());
        }

        // Cleared only here; a failed request never reaches this method, so the flag then keeps
        // its last value.
        ignoreControllerCache = false;
    }

    public void executePresenceTask() {
        // No request is sent before the controller exists or when no refresh is needed.
        if (shouldRefreshStatus()) {
            TaskExecutor.threadPoolExecute(new PresenceTask(createPresenceStatusRequest()));
        }
    }

    private boolean shouldRefreshStatus() {
        if (corporateController != null) {

            // A list that came from the database cache always gets its presence refreshed.
            if (corporateController.isCacheResult()) {
                return true;
            }

            return (corporateController != null &&
                    corporateController.needsStatusRefresh());
        }
        return false;
    }

    private String[] createPresenceStatusRequest() {
        Map<String, String> map = new HashMap<>();

        // Keys and values are the same full number, so duplicates collapse: three entries sharing
        // one number give one array element. Items that are not a NumberEntry, have no phone
        // number or have a hidden number are skipped.
        for (EntryItemDisplayable entry : resultAdapter.getEntryItems()) {
            if (entry instanceof NumberEntry) {
                NumberEntry numberEntry = (NumberEntry) entry;
                PhoneNumber phoneNumber = numberEntry.getPhoneNumber();

                if (phoneNumber != null && !phoneNumber.isHidden()) {
                    String stripedNumber = ((NumberEntry) entry).getPhoneNumber().getFullNumber();
                    map.put(stripedNumber, stripedNumber);
                }
            }
        }

        return ListConverter.hashMapToArray(map);
    }

    /**
     * Runs one catalogue query off the main thread and delivers it on the main thread; a
     * RequestExecutorException is stored and reported instead of a result.
     */
    private class SearchTask extends AsyncTask<Object, Void, SearchResult> {

        private final SearchQuery query;
        private RequestExecutorException exception;

        public SearchTask(SearchQuery query) {
            this.query = query;
        }

        @Override
        protected SearchResult doInBackground(Object... params) {
            try {
                SearchResult result;

                // Any source other than CORPORATE_CATALOGUE throws IllegalStateException, which
                // the catch below does not handle.
                switch (searchConfig.source) {
                    case CORPORATE_CATALOGUE:
                        result = corporateSearchService.search(query.query, query.page);
                        break;

                    default:
                        throw new IllegalStateException("SearchTask should only be used for search" +
                                " in corporate or 1881 catalogue.");
                }

                return result;

            } catch (RequestExecutorException e) {
                this.exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(SearchResult searchResult) {
            if (exception != null) {
                // A failure passes null results to the adapter and hides the loading row, then
                // hands the error to ErrorHandler if onAttach captured the host.
                onSearchCompleted(null);
                if (callTransferLookupActivity != null) {
                    new ErrorHandler(callTransferLookupActivity).handleError(exception);
                }
                return;
            }

            onSearchResult(searchResult);
        }
    }

    private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>> {

        private RequestExecutorException exception;
        private final String[] numbers;

        public PresenceTask(String[] numbers) {
            this.numbers = numbers;
        }

        @Override
        protected Map<String, ContactPresence> doInBackground(Object... params) {
            // A new PresenceService is created for each run from the fragment's current activity.
            PresenceService presenceService = new PresenceService(getActivity());

            try {
                return presenceService.getPresenceStatus(numbers);
            } catch (RequestExecutorException e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, ContactPresence> statusResultMap) {
            if (exception != null) {
                new ErrorHandler(getActivity()).handleError(exception);
            }

            // The adapter is redrawn whether the lookup succeeded or failed.
            resultAdapter.notifyDataSetChanged();
        }
    }

    private CallTransferLookupActivity getParent() {
        // Casts the host activity and returns null while detached; every caller relies on the host
        // being a CallTransferLookupActivity.
        return ((CallTransferLookupActivity) getActivity());
    }

}
