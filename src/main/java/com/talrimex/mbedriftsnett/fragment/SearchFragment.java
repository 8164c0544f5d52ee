/*
 * Runs the search screen: a query field with autocomplete history, three source tabs and a paged
 * result list. SearchDirectoryController owns the searching and calls back through the
 * ControllerListener methods, and this fragment fills SourceSearchListAdapter from those
 * callbacks. After local-contact results arrive, or when a controller change asks for a refresh,
 * PresenceTask fetches presence for the listed phone numbers and merges it into the entries and
 * into a static cache. The hosting activity must be a MainActivity that also implements both
 * permission-manager provider interfaces, because it is cast to each of them.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchFacade;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.adapter.AutoCompleteAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.PictureDisplayPriority;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.DisplayableContact;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.fragment.search.Controller;
import com.talrimex.mbedriftsnett.fragment.search.SearchDirectoryController;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.common.SlidingTabLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talrimex.mbedriftsnett.activity.search.SearchSource.CORPORATE_CATALOGUE;
import static com.talrimex.mbedriftsnett.activity.search.SearchSource.LOCAL_CONTACTS;
import static com.talrimex.mbedriftsnett.activity.search.SearchSource.OPPLYSNINGEN_1881;

public class SearchFragment extends Fragment implements SearchDirectoryController.ControllerListener, EntryListListener {

    private RecyclerView resultRecyclerView;
    private SourceSearchListAdapter resultsAdapter;
    /**
     * Only the latest lookup is held, because executePresenceTask cancels the previous task before
     * replacing it.
     */
    private PresenceTask presenceTask;
    /**
     * Static, so presence gathered by any instance lasts for the process and is applied to new
     * local-contact results before a fresh lookup returns. It is keyed by full phone number and
     * created lazily on the first successful lookup.
     */
    private static HashMap presenceCacheMap;
    private AutoCompleteTextView searchField;
    private AutoCompleteAdapter autoCompleteAdapter;
    private SearchDirectoryController directoryController;
    private SlidingTabLayout tabLayout;
    /**
     * Copy of the controller's current config, refreshed by updateSearchConfig and read for its
     * source and input query.
     */
    private SearchConfig searchConfig;
    /**
     * Kept for paging and re-scroll checks, which need the visible item positions.
     */
    private LinearLayoutManager layoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        resultRecyclerView = (RecyclerView) view.findViewById(R.id.search_result_recyclerview);
        SearchHeaderView searchHeaderView = (SearchHeaderView) view.findViewById(R.id.search_header_view);
        searchField = (AutoCompleteTextView) searchHeaderView.findViewById(R.id.search_header_autocomplete);
        tabLayout = (SlidingTabLayout) searchHeaderView.findViewById(R.id.search_header_tab_layout);
    }

    /**
     * Order matters: the controller must exist before tab clicks or setInitialTab use it. The
     * adapter must exist before the first search, because onSearchStarted and onSearchCompleted
     * use resultsAdapter directly.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        configureDirectories();
        configureTabLayout();
        addSearchTabs();
        setInitialTab();
        configureSearchField();
        configureRecyclerView();
        setAutoCompleteAdapter();
        directoryController.loadCorporateCache();
        directoryController.search();
        directoryController.onResume();
    }

    private void configureDirectories() {
        directoryController = new SearchDirectoryController(getActivity(), this);
        directoryController.setSearchField(searchField);
    }

    /**
     * The indicator is black and dividers are transparent, while the selected and unselected
     * colours are given as colour resource ids.
     */
    private void configureTabLayout() {
        tabLayout.setCustomTabView(R.layout.search_tab_view, R.id.search_tab_view_title);

        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.BLACK;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }

            @Override
            public int getTabSelectedColor() {
                return R.color.black;
            }

            @Override
            public int getTabNotSelectedColor() {
                return R.color.search_tab_not_selected;
            }
        });
    }

    /**
     * The order of these calls matches the indices 0, 1 and 2 that each tab passes to changeTab
     * and onActivation.
     */
    private void addSearchTabs() {
        createCorporateTab();
        createContactsTab();
        createWhoisTab();
    }

    /**
     * Leaving for this tab or the third one cancels the adapter's contact-image loading, which the
     * contacts tab does not do.
     */
    private void createCorporateTab() {
        tabLayout.addTabView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultsAdapter != null) {
                    resultsAdapter.cancelLoadContactImageTask();
                }
                tabLayout.changeTab(0);

                directoryController.onActivation(0);
            }
        }, getString(R.string.search_tab_title_corporate));
    }

    private void createContactsTab() {
        tabLayout.addTabView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabLayout.changeTab(1);

                directoryController.onActivation(1);
            }
        }, getString(R.string.search_tab_title_contacts));
    }

    private void createWhoisTab() {
        tabLayout.addTabView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultsAdapter != null) {
                    resultsAdapter.cancelLoadContactImageTask();
                }
                tabLayout.changeTab(2);
                directoryController.onActivation(2);
            }
        }, getString(R.string.search_tab_title_opplysningen));
    }

    /**
     * Only the tab layout is switched here and onActivation is not called; the config is taken
     * from whatever the controller reports as current.
     */
    private void setInitialTab() {
        tabLayout.changeTab(0);
        searchConfig = directoryController.getCurrentSearchConfig();
    }

    /**
     * Selects any old query so typing replaces it, and restarts the local search that onPause
     * stopped. The search runs again only when the list has no entries, so results shown before
     * pausing are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        highlightQueryForEdit();
        requestSearchFocus();
        searchField.clearListSelection();

        directoryController.initLocalSearch();
        if (resultsAdapter.entryItemsEmpty()) {
            directoryController.search();
        }
    }

    /**
     * Also used after an empty non-local result, so that the next keystroke replaces the failed
     * query.
     */
    private void highlightQueryForEdit() {
        if (!TextUtils.isEmpty(searchField.getText())) {
            searchField.selectAll();
        }
    }

    /**
     * Stops both searches and the presence lookup so that no result is delivered while paused.
     */
    @Override
    public void onPause() {
        directoryController.stopRemoteSearch();
        directoryController.stopLocalSearch();
        super.onPause();
        cancelPresenceTask();
    }

    private void cancelPresenceTask() {
        if (presenceTask != null) {
            presenceTask.cancel(true);
        }
    }

    private void setAutoCompleteAdapter() {
        autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), R.layout.search_dropdown_item);
        searchField.setAdapter(autoCompleteAdapter);
        requestSearchFocus();
    }


    private void configureSearchField() {
        leftAdjustSearchField();
        // Handles the editor actions accepted by isSearchAction by running a search and hiding the
        // keyboard. Returning true consumes the event; any other action is left to the default
        // handling.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (isSearchAction(actionId, event)) {
                    directoryController.search();
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }


            private boolean isSearchAction(int actionId, KeyEvent event) {
                // Any of the three IME action ids is enough; otherwise the key event's code must
                // be Enter.
                return actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Focusing the field selects its text, so a new query overwrites the old one.
        searchField.setSelectAllOnFocus(true);
    }

    /**
     * Sets the header icon container's width to the toolbar title's x offset so the field lines up
     * under the title. For example, a title at x = 72.6 px gives a width of 72. Nothing changes
     * when there is no title view, when the offset is 0 or less, or when the fragment view is not
     * available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void leftAdjustSearchField() {

        View titleView = getLeftAdjustmentView();
        if (titleView != null) {
            int leftMargin = (int) titleView.getX();
            if (leftMargin > 0) {
                if (getView() == null) {
                    return;
                }
                View iconContainer = getView().findViewById(R.id.search_header_icon_container);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconContainer.getLayoutParams();
                layoutParams.width = leftMargin;
                iconContainer.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * The adapter is built first so that it can be attached together with the layout manager that
     * the paging check reads.
     */
    private void configureRecyclerView() {
        createListAdapter();

        layoutManager = new LinearLayoutManager(getActivity());
        resultRecyclerView.setLayoutManager(layoutManager);
        resultRecyclerView.setAdapter(resultsAdapter);

        resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event that reaches the end asks for the next page, but only when the
                // list holds entries.
                if (scrolledToBottom() && resultsAdapter.getEntryItemCount() > 0) {
                    directoryController.onLoadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag hides the keyboard so that more results are visible.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftKeyboard();
                }
            }
        });
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * The adapter gets the toolbar title view for alignment and the activity's SMS permission
     * manager. It receives the current config right away.
     */
    private void createListAdapter() {
        resultsAdapter = new SourceSearchListAdapter(getActivity(), this, getLeftAdjustmentView(), getSendSMSPermissionManager());
        updateSearchConfig();
    }

    private void updateSearchConfig() {
        searchConfig = directoryController.getCurrentSearchConfig();
        resultsAdapter.updateSearchConfig(searchConfig);
    }

    /**
     * Casting throws ClassCastException if the host is not MainActivity.
     */
    private View getLeftAdjustmentView() {
        MainActivity mainActivity = (MainActivity) getActivity();
        return mainActivity.getToolbar().getTitleView();
    }

    private SendSMSPermissionManager getSendSMSPermissionManager() {
        SendSMSPermissionManagerProvider activity = (SendSMSPermissionManagerProvider) getActivity();
        return activity.getSmsManager();
    }

    /**
     * True when the last visible row reaches the end of the list. For example, first visible
     * position 10 plus 5 visible children is 15, which is at least 15 items.
     */
    private boolean scrolledToBottom() {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        return (layoutManager.findFirstVisibleItemPosition() + visibleItemCount >= totalItemCount);
    }

    /**
     * Always reports the search key as handled.
     */
    public boolean onKeyCodeSearch() {
        requestSearchFocus();
        return true;
    }


    /**
     * Updates each of the three sources in turn, then refreshes the config. Nothing happens before
     * the adapter exists.
     */
    @Override
    public void onQueryChanged(@NonNull String query) {
        if (resultsAdapter != null) {
            handleQueryChangeForSource(CORPORATE_CATALOGUE, query);
            handleQueryChangeForSource(LOCAL_CONTACTS, query);
            handleQueryChangeForSource(OPPLYSNINGEN_1881, query);
            updateSearchConfig();
        }
    }

    private void handleQueryChangeForSource(SearchSource source, String query) {
        if (shouldInitSource(source, query)) {
            resultsAdapter.initSource(source);
        } else {
            resultsAdapter.removeFromInitSourceSet(source);
        }
    }

    /**
     * True when the controller will not search for this query and either the third source is not
     * the current one or the query is too short for this source. Trace: with no search on change,
     * that source current and a long enough query, the result is !false && (false || false), which
     * is false.
     */
    private boolean shouldInitSource(SearchSource source, String query) {
        return
                !directoryController.willSearchOnQueryChange(source, query)
                        && (!directoryController.opplysningenIsCurrent()
                        || !SourceSearchFacade.enoughCharactersToSearch(query, source));
    }

    /**
     * Delivers the current controller as if it had just changed, and does nothing before
     * onActivityCreated has created the controller.
     */
    public void changeControllerToCurrent() {
        if (directoryController != null) {
            onControllerChanged(directoryController.getCurrentController());
        }
    }

    /**
     * The config is refreshed first because populateFromCache and setLoadingItemVisible read it.
     * Remote search is stopped before the new controller's cached entries are shown.
     */
    @Override
    public void onControllerChanged(@NonNull Controller controller) {
        updateSearchConfig();
        directoryController.stopRemoteSearch();
        populateFromCache(controller);
        resultsAdapter.setLoadingItemVisible(false, searchConfig);
        requestSearchFocus();
        if (directoryController.shouldRefreshStatus()) {
            executePresenceTask(searchConfig.source);
        }
    }

    private void populateFromCache(Controller controller) {

        // The source is passed as the init source only when shouldInitSource holds for the current
        // query; otherwise null is passed.
        SearchSource initSource = shouldInitSource(searchConfig.source, searchConfig.inputQuery) ? searchConfig.source : null;

        resultsAdapter.setEntryItems(controller.getEntries(), initSource);
        ensureContentReload();
    }


    /**
     * Local-contact queries are not saved to history. A search on the third source clears the old
     * entries and that source's init state before the loading row is shown.
     */
    @Override
    public void onSearchStarted(@NonNull String query, @NonNull SearchSource source) {
        if (source != LOCAL_CONTACTS) {
            saveQueryToHistory(query);
        }
        if (source == OPPLYSNINGEN_1881) {
            resultsAdapter.removeFromInitSourceSet(source);
            resultsAdapter.clearEntries();
        }
        resultsAdapter.setLoadingItemVisible(true, searchConfig);
    }


    /**
     * A null or empty non-local result selects the query for editing. Local results get image URIs
     * and any cached presence at once, then a fresh lookup for the current config's source, which
     * may differ from the source argument.
     */
    @Override
    public void onSearchCompleted(@Nullable List<EntryItemDisplayable> result, @Nullable SearchSource source) {
        if (source != LOCAL_CONTACTS) {
            if (result == null || result.isEmpty())
                highlightQueryForEdit();
        }

        resultsAdapter.setEntryItems(result, source);
        if (source == SearchSource.LOCAL_CONTACTS) {
            resultsAdapter.setImageUris(getContext(), result, source);

            if (presenceCacheMap != null && presenceCacheMap.size() > 0) {
                onContactPresences(presenceCacheMap, source);
            }

            executePresenceTask(this.searchConfig.source);
        }
        resultsAdapter.setLoadingItemVisible(false, searchConfig);
        ensureContentReload();

    }


    /**
     * Scrolls to the first completely visible position, so the view keeps its place while a new
     * layout pass is requested after the entries are replaced.
     */
    private void ensureContentReload() {
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
        layoutManager.scrollToPosition(pos);
    }


    /**
     * Saves the query, then reloads the whole stored suggestion list sorted in natural order.
     * Collections.sort needs the elements to be mutually comparable.
     */
    private void saveQueryToHistory(String query) {
        AndroidSettings.getInstance(getActivity()).addAutoCompleteSuggestion(query);
        autoCompleteAdapter.clear();
        List autoComplete = AndroidSettings.getInstance(getActivity()).getAutoCompleteSuggestions();
        Collections.sort(autoComplete);
        autoCompleteAdapter.setEntries(autoComplete);
    }


    @Override
    public void onEntryItemClicked(EntryViewHolder holder, EntryItemDisplayable entry) {
        if (entry instanceof NumberEntry) {
            NumberEntry numberEntry = (NumberEntry) entry;

            //Hack to always set priority of moveNumbers to corporate
            if (numberEntry.source.equals("MOVE_DIRECTORY")) {
                numberEntry.pictureDisplayPriority = PictureDisplayPriority.CORPORATE;
            }
        }


        EntryDetailsLauncher.launch(getActivity(), entry);
    }

    /**
     * A PermissionException from the command is passed to the activity's call permission manager,
     * together with the command, or null when there is no action.
     */
    @Override
    public void onEntryActionClicked(Action action) {
        try {
            onActionInvoked(action);
        } catch (PermissionException permissionException) {
            getCallPermissionManager().noPermission(action != null ? action.getCommand() : null);
        }
    }

    /**
     * Does nothing when the action or its command is null.
     */
    private void onActionInvoked(Action action) throws PermissionException {
        if (action != null && action.getCommand() != null) {
            action.getCommand().execute();
        }
    }

    private CallPermissionManager getCallPermissionManager() {
        CallPermissionManagerProvider provider = (CallPermissionManagerProvider) getActivity();
        return provider.getManager();
    }

    /**
     * Focus is always requested. The keyboard stays hidden only on the corporate tab with an empty
     * field, and is shown otherwise.
     */
    public void requestSearchFocus() {
        searchField.requestFocus();
        if (directoryController.corporateIsCurrent() && TextUtils.isEmpty(searchField.getText())) {
            hideSoftKeyboard();
        } else {
            showSoftKeyboard();
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, 0);
    }

    /**
     * Cancels the running lookup, collects the numbers currently listed and runs the new task on
     * the thread pool.
     */
    private void executePresenceTask(SearchSource searchSource) {
        cancelPresenceTask();
        presenceTask = new PresenceTask(createPresenceStatusRequest(), searchSource);
        TaskExecutor.threadPoolExecute(presenceTask);
    }

    /**
     * Using each number as both key and value removes duplicates, so two entries sharing a number
     * give one array element. Entries of other types, and entries without a number or with an
     * empty number, are skipped.
     */
    private String[] createPresenceStatusRequest() {
        Map<String, String> numberMap = new HashMap<>();
        for (EntryItemDisplayable entryItem : resultsAdapter.getEntryItems()) {
            if (entryItem instanceof NumberEntry) {
                NumberEntry numberEntry = (NumberEntry) entryItem;
                if (numberEntry.getPhoneNumber() != null) {
                    String number = numberEntry.getPhoneNumber().getFullNumber();
                    if (!TextUtils.isEmpty(number)) {
                        numberMap.put(number, number);
                    }
                }
            } else if (entryItem instanceof DisplayableContact) {
                DisplayableContact contact = (DisplayableContact) entryItem;
                if (contact.getPhoneNumber() != null) {
                    String number = contact.getPhoneNumber().getFullNumber();
                    if (!TextUtils.isEmpty(number)) {
                        numberMap.put(number, number);
                    }
                }
            }
        }

        return ListConverter.hashMapToArray(numberMap);
    }


    /**
     * Fetches presence off the main thread, then on the main thread either reports the error or
     * caches the result and applies it. The source is fixed when the task is created.
     */
    private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>> {

        private final String[] numbers;
        private RequestExecutorException exception;
        private SearchSource searchSource;

        public PresenceTask(String[] numbers, SearchSource source) {
            this.numbers = numbers;
            this.searchSource = source;
        }

        @Override
        protected Map<String, ContactPresence> doInBackground(Object... objects) {
            PresenceService service = new PresenceService(getActivity());
            try {
                // With no numbers the request is skipped and null is returned, so the cache and
                // the entries stay as they are.
                if (numbers.length > 0) {
                    return service.getPresenceStatus(numbers);
                }
            } catch (RequestExecutorException e) {
                exception = e;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Map<String, ContactPresence> contactStatusMap) {
            if (exception != null) {
                new ErrorHandler(getActivity()).handleError(exception);
            } else {
                if (presenceCacheMap == null) {
                    presenceCacheMap = new HashMap<>();
                }
                addPresenceToCache(contactStatusMap);
                onContactPresences(contactStatusMap, searchSource);
            }
        }

        private void addPresenceToCache(Map<String, ContactPresence> contactStatusMap) {
            if (contactStatusMap != null) {
                // A later value overwrites an earlier one for the same number.
                for (Map.Entry<String, ContactPresence> entry : contactStatusMap.entrySet()) {
                    presenceCacheMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Matches entries by full number. Every match gets its status and about-me text, and corporate
     * results also get an image URI and free-text status. All rows are redrawn when a map is
     * given.
     */
    private void onContactPresences(Map<String, ContactPresence> contactStatusMap, SearchSource searchSource) {
        if (contactStatusMap != null) {
            for (EntryItemDisplayable contact : resultsAdapter.getEntryItems()) {
                String presenceNumber = getPresenceNumber(contact);
                if (contactStatusMap.containsKey(presenceNumber)) {
                    ContactPresence contactStatus = contactStatusMap.get(presenceNumber);
                    contact.setAvailabilityStatus(contactStatus.status);
                    contact.setAboutMe(contactStatus.aboutMe);

                    if (searchSource == CORPORATE_CATALOGUE) {
                        contact.setCorporateContactImage(toImageUri(contactStatus.imageUrl));
                        contact.setEntryStatusText(contactStatus.freeTextStatus);
                    }
                }
            }
            resultsAdapter.notifyDataSetChanged();
        }
    }

    private Uri toImageUri(String imageUrl) {
        // A null URL gives a null URI and is not parsed.
        return imageUrl == null ? null : Uri.parse(imageUrl);
    }

    private String getPresenceNumber(EntryItemDisplayable entryItem) {
        PhoneNumber phoneNumber = entryItem.getPhoneNumber();
        return phoneNumber == null ? null : phoneNumber.getFullNumber();
    }


}
