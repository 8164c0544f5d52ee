/*
 * Shows call-transfer targets: recently used transfer entries loaded from a local database,
 * followed by local directory matches for the text in the parent activity's search field.
 * onActivityCreated sets up the adapter, loads the recent entries, starts a search with a null
 * query and starts a presence lookup. Each search runs in a background SearchTask. Its result
 * replaces the adapter's local entries, switches between the list and the no-hits views, and then
 * starts a LoadContactImageTask that adds contact photos. PresenceTask fetches presence for the
 * recent entries' numbers and copies it onto those entries in place. The host activity must be a
 * CallTransferLookupActivity, because getParent casts to it. Pending search and image tasks are
 * cancelled on pause and destroy, and the presence task is cancelled on pause.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

import android.content.Context;
import android.net.Uri;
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
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchActivity;
import com.talrimex.mbedriftsnett.activity.search.transition.TransitionPair;
import com.talrimex.mbedriftsnett.adapter.CallTransferEntryAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.adapter.support.CallTransfer;
import com.talrimex.mbedriftsnett.adapter.support.CallTransferCommand;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferDatabase;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.dialer.database.DialerEntryFacade;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.fragment.search.Controller;
import com.talrimex.mbedriftsnett.fragment.search.SearchDirectoryController;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * List clicks and action clicks are forwarded to the parent activity. The View.OnClickListener
 * part serves only the lookup item, which is the only view registered with this listener.
 */
public class TransferEntriesFragment extends Fragment implements EntryListListener, SearchDirectoryController.ControllerListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private SimpleItemLayout lookupItem;
    private SearchConfig searchConfig;
    private DialerEntryFacade dialerEntryFacade;
    private AutoCompleteTextView searchField;
    private SendSMSPermissionManager sendSMsPermissionManager;
    private CallPermissionManager callPermissionManager;
    private CallTransferEntryAdapter resultAdapter;
    /**
     * Last text reported through onQueryChanged. It becomes the initial query when onClick
     * launches the source search, and stays null if no change was ever reported.
     */
    private String query;
    private SearchTask searchTask;
    private LoadContactImageTask loadContactImageTask;
    /**
     * Set in onAttach only when the context is a CallTransferLookupActivity. PresenceTask uses it
     * to report errors.
     */
    private CallTransferLookupActivity callTransferLookupActivity;
    private SimpleItemLayout manualTransferItem;
    private SimpleItemLayout noHitsItem;
    /**
     * Digits for a direct transfer, written by updateManualTransferView and read when the manual
     * transfer item is clicked. It is null until the first update.
     */
    private String manualTransferNumber;

    private PresenceTask presenceTask;
    /**
     * Refers to the same list object that populateRecent passes to the adapter. setPresences
     * changes its elements in place.
     */
    private List<CallTransferEntry> recentEntries = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof CallTransferLookupActivity){
            callTransferLookupActivity = (CallTransferLookupActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.transfer_entry_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.transfer_recycler_view);
        lookupItem = (SimpleItemLayout) view.findViewById(R.id.search_1881_item);
        manualTransferItem = (SimpleItemLayout) view.findViewById(R.id.search_manual);
        noHitsItem = (SimpleItemLayout) view.findViewById(R.id.no_hits_item);
        // The search field belongs to the parent activity and is shared, not created here.
        searchField = getParent().getSearchField();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters here. The adapter must exist before populateRecent calls setEntries.
        // populateRecent must run before executePresenceTask, because the presence request reads
        // the adapter's entries.
        super.onActivityCreated(savedInstanceState);
        sendSMsPermissionManager = getParent().getSmsManager();
        callPermissionManager = new CallPermissionManager(getActivity());
        dialerEntryFacade = new DialerEntryFacade(getContext());
        initSearchConfig();
        configureRecyclerView();
        configureNoHitsLayouts();
        populateRecent();
        executeSearchTask(null, false);
        executePresenceTask();
    }

    private void initSearchConfig() {
        // This config is read in two places: its lookupType in SearchTask.getEntries, and its
        // source in consecutiveSearch.
        searchConfig = SearchConfigFactory.createForSearchTab(getContext(), 1, "");
    }

    private void configureRecyclerView() {
        resultAdapter = new CallTransferEntryAdapter(getActivity(), getToolbarTitleView(), this, sendSMsPermissionManager);
        recyclerView.setAdapter(resultAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    hideSoftKeyboard();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so searchField must be non-null at this point.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Returns null when the fragment is detached or the host is another activity type, and the
     * adapter then receives that null.
     */
    private View getToolbarTitleView() {
        if (getActivity() != null && getActivity() instanceof CallTransferLookupActivity){
            return ((CallTransferLookupActivity) getActivity()).getToolbarTitleView();
        }
        return null;
    }

    private void configureNoHitsLayouts() {
        configureManualTransferItem();
        configureNoHitsItem();
        configureLookupItem();
    }

    private void configureNoHitsItem() {
        noHitsItem.setTitle(getParent().getString(R.string.search_contacts_no_hits));
    }

    private void configureLookupItem() {
        lookupItem.setIconResource(R.drawable.ic_opplysningen1881_logo_24dp);
        lookupItem.setTitle(getParent().getString(R.string.source_search_opplysningen_item_title));
        lookupItem.setOnClickListener(this);
    }

    private void configureManualTransferItem() {
        manualTransferItem.setOnClickListener(view -> {
            UsageTracking.actionTransferByNumber();
            // manualTransferNumber is read when the click happens, so the latest digits typed are
            // used. The same number is passed for both of the first two arguments. The usage event
            // is recorded before the action is handed to the parent.
            getParent().onEntryActionClicked(new Action(() -> getParent().tryTransferTo(manualTransferNumber, manualTransferNumber, null, null)));
        });
    }

    /**
     * Non-empty text that is not all digits sets the number to "" and leaves the title untouched;
     * for example, "abc" gives "". Empty text passes the check because isEmpty is true, so the
     * title is formatted with "" and the number becomes "". Input "5551" sets both the title and
     * the number to "5551".
     */
    public void updateManualTransferView(String text){
        if (!textIsNumeric(text) && !TextUtils.isEmpty(text)){
            this.manualTransferNumber = "";
            return;
        }
        String transferText = String.format(getString(R.string.call_transfer_transfer_to), text);
        manualTransferItem.getTitleView().setText(transferText);
        this.manualTransferNumber = text;
    }

    private boolean textIsNumeric(String str) {
        // The whole string must be one or more ASCII digits, so "" and "+4755" fail. str must not
        // be null.
        return str.matches("[0-9]+");
    }

    private void populateRecent() {
        List<CallTransferEntry> entries = getRecentlyUsedEntries();
        recentEntries = entries;
        // Photo URIs are looked up only when READ_CONTACTS is granted. Otherwise the entries keep
        // the image URI the database gave them.
        if (PermissionHelper.havePermission(getActivity(), "android.permission.READ_CONTACTS")) {
            for (CallTransferEntry entry : entries) {
                entry.setImageUri(ContactImageUriFetcher.getPhotoUri(getActivity(), entry.getNumber()));
            }
        }

        resultAdapter.setEntries(entries);
    }

    private List<CallTransferEntry> getRecentlyUsedEntries() {
        CallTransferDatabase callTransferDatabase = new CallTransferDatabase(getContext());
        return callTransferDatabase.getAll();
    }

    /**
     * With any hits, only the list is shown. With zero hits the list is hidden and the lookup and
     * no-hits items are shown. The manual transfer item is shown only when the field holds only
     * digits, so "5551" shows it and "abc" does not.
     */
    private void updateNoHitsLayout(int itemCount) {
        if (itemCount > 0){
            recyclerView.setVisibility(View.VISIBLE);
            lookupItem.setVisibility(View.GONE);
            noHitsItem.setVisibility(View.GONE);
            manualTransferItem.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lookupItem.setVisibility(View.VISIBLE);
            noHitsItem.setVisibility(View.VISIBLE);

            if (searchField != null && textIsNumeric(searchField.getText().toString())){
                manualTransferItem.setVisibility(View.VISIBLE);
            } else {
                manualTransferItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs a non-T9 search for the current field text, trimmed.
     */
    public void search() {
        String trimmedQuery = getTrimmedQuery();
        executeSearchTask(trimmedQuery, false);
    }

    /**
     * The caller passes an already trimmed query. onSearchStarted runs first so that the recent
     * entries and the favorite lookup layout match the query before the search starts.
     */
    public void consecutiveSearch(String trimmedQuery) {
        onSearchStarted(trimmedQuery, searchConfig.source);
        executeSearchTask(trimmedQuery, false);
    }

    private String getTrimmedQuery() {
        // A missing or empty field yields "", never null.
        if (searchField == null || TextUtils.isEmpty(searchField.getText())){
            return "";
        }
        return searchField.getText().toString().trim();
    }

    @Override
    public void onPause() {
        // cancel(true) may interrupt the background work. Under AsyncTask rules a cancelled task
        // does not run onPostExecute, so a stale result cannot reach the adapter after the pause.
        super.onPause();
        cancelSearchTask();
        cancelLoadContactImageTask();
        cancelPresenceTask();
    }

    @Override
    public void onEntryItemClicked(EntryViewHolder holder, EntryItemDisplayable entryItem) {
        getParent().onEntryItemClicked(holder, entryItem);
    }

    @Override
    public void onEntryActionClicked(Action action) {
        getParent().onEntryActionClicked(action);
    }

    @Override
    public void onQueryChanged(@NonNull String query) {
        this.query = query;
    }

    @Override
    public void onSearchStarted(@NonNull String text, @NonNull SearchSource source) {
        // An empty query shows the recent entries and the favorite lookup layout, and any
        // non-empty query removes them. The source is not used here, which is why
        // notifyDatasetChanged can pass null.
        if (TextUtils.isEmpty(text)){
            resultAdapter.populateRecentListEntries();
            getParent().getFavoriteLookupLayout().setVisibility(View.VISIBLE);
        }
        if (text.length() > 0) {
            resultAdapter.removeRecentListEntries();
            getParent().getFavoriteLookupLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchCompleted(@Nullable List<EntryItemDisplayable> entryItems, @NonNull SearchSource source) {
        // Results from the search controller replace the adapter's local entries and may be null.
        resultAdapter.setLocalTransferEntries(entryItems);
    }

    @Override
    public void onControllerChanged(@NonNull Controller controller) {

    }

    private CallTransferLookupActivity getParent(){
        // Throws ClassCastException if the host is another activity type, and returns null when
        // the fragment is detached.
        return (CallTransferLookupActivity) getActivity();
    }

    @Override
    public void onClick(View view) {
        // Builds a TRANSFER source-search config from the lookup item's title and the last
        // reported query. T9 is forced off, and the toolbar title is taken from resources.
        String title = lookupItem.getTitle();
        SearchConfig searchConfig = SearchConfigFactory.createSearchFieldConfig(LookupType.TRANSFER, title, query, SearchSource.OPPLYSNINGEN_1881);
        searchConfig.isT9Search = false;
        searchConfig.title = getResources().getString(R.string.source_search_opplysningen_toolbar_title);
        List<TransitionPair> transitionPairs = createTransitionPairs();
        SourceSearchActivity.launchWithSearchConfig(getParent(), searchConfig, transitionPairs);
    }

    /**
     * Wraps the entry and the transfer, together with a usage-tracking command, in a
     * CallTransferCommand, then turns that command into an Action through ActionFactory.
     */
    private Action createTransferAction(Context context, CallTransferEntry callTransferEntry, CallTransfer callTransfer) {
        Command command = new CallTransferCommand(callTransfer, callTransferEntry, createTrackingCommand());
        return ActionFactory.transferAction(context, command);
    }

    private Command createTrackingCommand() {
        return new Command() {
            @Override
            public void execute() throws PermissionException {
                // Records the same usage event as a click on the manual transfer item.
                UsageTracking.actionTransferByNumber();
            }
        };
    }

    private List<TransitionPair> createTransitionPairs() {
        List<TransitionPair> transitionPairs = new ArrayList<>();
        // The lookup title view is the only shared element passed to the launched activity.
        transitionPairs.add(new TransitionPair(lookupItem.getTitleView(), getResources().getString(R.string.search_toolbar_search_text_transition_name)));

        return transitionPairs;
    }

    /**
     * Reads the search field again, then refreshes the recent section and reruns the search for
     * the current text.
     */
    public void notifyDatasetChanged(){
        onSearchStarted(getTrimmedQuery(), null);
        executeSearchTask(getTrimmedQuery(), false);
    }

    private void executeSearchTask(String query, boolean isT9Search) {
        // The previous search is cancelled first, so an older query cannot overwrite newer
        // results. Only the latest task is kept in the searchTask field.
        cancelSearchTask();
        searchTask = new SearchTask(query, isT9Search);
        TaskExecutor.threadPoolExecute(searchTask);
    }

    private void cancelSearchTask() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    private void executeLoadContactImageTask(Context context, List<EntryItemDisplayable> entryItems) {
        cancelLoadContactImageTask();
        // Without READ_CONTACTS no image task starts, and any earlier one has already been
        // cancelled. This task uses execute(), while search and presence tasks go through
        // TaskExecutor.threadPoolExecute.
        if (PermissionHelper.havePermission(getActivity(), "android.permission.READ_CONTACTS")) {
            loadContactImageTask = new LoadContactImageTask(context, entryItems);
            loadContactImageTask.execute();
        }
    }

    private void cancelLoadContactImageTask() {
        if (loadContactImageTask != null) {
            loadContactImageTask.cancel(true);
        }
    }

    private void executePresenceTask() {
        // The number list is built on the main thread from the adapter's entries at call time. The
        // only caller is onActivityCreated.
        presenceTask = new PresenceTask(createPresenceStatusRequest());
        TaskExecutor.threadPoolExecute(presenceTask);
    }
    private void cancelPresenceTask() {
        if (presenceTask != null) {
            presenceTask.cancel(true);
        }
    }

    private String[] createPresenceStatusRequest() {
        // Keys and values are the same number, so each distinct non-empty number is requested
        // once; for example, entries "111", "111" and "222" give two numbers. The order follows
        // the HashMap, not the order of the entries.
        Map<String, String> presenceMap = new HashMap<>();
        for (CallTransferEntry callTransferEntry : resultAdapter.getEntries()) {
            if (!TextUtils.isEmpty(callTransferEntry.getNumber())) {
                presenceMap.put(callTransferEntry.getNumber(), callTransferEntry.getNumber());
            }
        }

        return ListConverter.hashMapToArray(presenceMap);
    }

    private void onPresences(Map<String, ContactPresence> presenceMap) {
        setPresences(presenceMap);
        // The presence values are written onto recentEntries, and then a copy of that list is
        // handed to the adapter.
        resultAdapter.setRecentEntriesPresence(new ArrayList<>(recentEntries));
    }

    private void setPresences(Map<String, ContactPresence> presenceMap) {
        // A null map leaves every entry unchanged. Each entry's presence is found under the full
        // number from getNumberAsPhoneNumber, not under the raw getNumber string sent in the
        // request.
        if (presenceMap != null) {
            for (CallTransferEntry callTransferEntry : recentEntries) {
                if (callTransferEntry.getNumber() == null) {
                    continue;
                }

                ContactPresence presence = presenceMap.get(callTransferEntry.getNumberAsPhoneNumber().getFullNumber());
                if (presence != null) {
                    callTransferEntry.availStatus = presence.status;
                    callTransferEntry.setCorporateContactImage(toImageUri(presence.imageUrl));
                    callTransferEntry.setAboutMe(presence.aboutMe);
                    callTransferEntry.setEntryStatusText(presence.freeTextStatus);
                } else {
                    // Entries with no presence have all four fields cleared, so values from an
                    // earlier result do not remain.
                    callTransferEntry.availStatus = null;
                    callTransferEntry.setCorporateContactImage(null);
                    callTransferEntry.setAboutMe(null);
                    callTransferEntry.setEntryStatusText(null);
                }
            }
        }
    }

    private Uri toImageUri(String imageUrl) {
        // A null URL gives a null Uri instead of a parse of null.
        if (imageUrl == null) {
            return null;
        }
        return Uri.parse(imageUrl);
    }

    /**
     * The numbers are fixed when the task is created. An exception caught in the background is
     * stored and read later in onPostExecute on the main thread.
     */
    private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>> {

        private final String[] numbers;
        private RequestExecutorException exception;

        public PresenceTask(String[] numbers) {
            this.numbers = numbers;
        }

        @Override
        protected Map<String, ContactPresence> doInBackground(Object... objects) {
            PresenceService presenceService = new PresenceService(getActivity());
            try {
                return presenceService.getPresenceStatus(this.numbers);
            } catch (RequestExecutorException e) {
                this.exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, ContactPresence> presences) {
            // An error is reported only when both the exception and the activity reference are
            // present. If the request failed but the activity reference is null, the else branch
            // runs with null presences: setPresences changes nothing, and the adapter still gets a
            // copy of the recent entries.
            if (exception != null && callTransferLookupActivity != null) {
                new ErrorHandler(callTransferLookupActivity).handleError(exception);
            } else {
                onPresences(presences);
                resultAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the search and image tasks. The presence task was already cancelled in onPause.
        super.onDestroy();
        cancelLoadContactImageTask();
        cancelSearchTask();
    }

    /**
     * Each task holds one query and one T9 flag. A new task is created for every search because an
     * AsyncTask runs only once.
     */
    private class SearchTask extends AsyncTask<Object, Void, List<EntryItemDisplayable>> {
        private final String query;
        private final boolean isT9Query;

        public SearchTask(String query, boolean isT9Query) {
            this.query = query;
            this.isT9Query = isT9Query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator is turned on here on the main thread and turned off again in
            // onPostExecute.
            resultAdapter.setShouldShowProgress(true);
        }

        @Override
        protected List<EntryItemDisplayable> doInBackground(Object... objects) {
            return getEntries(query);
        }

        private List<EntryItemDisplayable> getEntries(String query) {
            // The facade result is copied into an ArrayList so that entries can be removed later
            // without touching the facade's own list.
            List<? extends EntryItemDisplayable> entryList = dialerEntryFacade.filter(query, isT9Query, false);
            ArrayList<EntryItemDisplayable> results = new ArrayList<>(entryList);
            // For any lookupType except NORMAL, entries without a usable number are dropped.
            // FAVORITE additionally refreshes the favorite flags.
            if (searchConfig.lookupType != LookupType.NORMAL) {
                removeEntriesWithoutValidPhoneNumber(results);
            }
            if (searchConfig.lookupType == LookupType.FAVORITE) {
                updateFavoriteStateFromDatabase(results);
            }
            return results;
        }

        private void removeEntriesWithoutValidPhoneNumber(ArrayList<EntryItemDisplayable> arrayList) {
            Iterator<EntryItemDisplayable> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                EntryItemDisplayable displayable = iterator.next();
                if (!isValidPhoneNumber(displayable.getPhoneNumber())) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being walked.
                    iterator.remove();
                }
            }
        }

        private boolean isValidPhoneNumber(PhoneNumber phoneNumber) {
            // A number is valid when the PhoneNumber is non-null and its actual number is
            // non-empty.
            return phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getActualNumber());
        }

        void updateFavoriteStateFromDatabase(List<EntryItemDisplayable> entries) {
            FavoritesDatabase favoritesDatabase = new FavoritesDatabase(getContext());
            for (EntryItemDisplayable entry : entries) {
                // The flag is overwritten on every entry: true when the database finds a favorite,
                // false otherwise.
                entry.setFavorite(favoritesDatabase.findFavorite(entry) != null);
            }
        }
        @Override
        protected void onPostExecute(List<EntryItemDisplayable> entryItems) {
            super.onPostExecute(entryItems);
            // The order of steps here: replace the adapter's entries, set the list or no-hits
            // views from the result count, hide the progress indicator, then start loading photos
            // for the same list. The image task later replaces the entries once more with its own
            // result.
            resultAdapter.setLocalTransferEntries(entryItems);
            updateNoHitsLayout(entryItems.size());
            resultAdapter.setShouldShowProgress(false);
            executeLoadContactImageTask(getContext(), entryItems);
        }
    }

    /**
     * The context and the list are captured when the task is created. The constructor replaces the
     * field's initial empty list.
     */
    private class LoadContactImageTask extends AsyncTask<Void, Void, List<EntryItemDisplayable>> {
        private final Context context;
        List<EntryItemDisplayable> entryItemDisplayables = new ArrayList<>();

        public LoadContactImageTask(Context context, List<EntryItemDisplayable> entryItemDisplayables) {
            this.context = context;
            this.entryItemDisplayables = entryItemDisplayables;
        }

        @Override
        protected List<EntryItemDisplayable> doInBackground(Void... voids) {
            return ContactImageUriFetcher.populateEntryItemsWithPicture(context, entryItemDisplayables);
        }

        @Override
        protected void onPostExecute(List<EntryItemDisplayable> result) {
            // The list with photos added replaces the adapter's local entries.
            resultAdapter.setLocalTransferEntries(result);
        }
    }
}
