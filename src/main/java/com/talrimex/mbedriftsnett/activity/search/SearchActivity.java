/*
 * Runs a search screen over dialer entries. Each text or T9 input is pushed into one RxJava
 * subject, debounced, and filtered against the lookup database on an io thread. The results are
 * trimmed by lookup type and shown in the adapter, and a background task then adds contact
 * pictures. The lookup database is rebuilt on every start when contacts permission is granted, and
 * a successful rebuild replays the current input. The launch helpers pick a request code per
 * lookup type, and onActivityResult forwards results from a nested source search back to the
 * caller.
 */
package com.talrimex.mbedriftsnett.activity.search;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.SearchResultAdapter;
import com.talrimex.mbedriftsnett.activity.search.transition.ActivityTransitionHelper;
import com.talrimex.mbedriftsnett.activity.search.transition.TransitionPair;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.database.DialerEntryFacade;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity for searching by contacts, corporate catalog and 1881
 */
@SuppressWarnings("deprecation")
public class SearchActivity extends EntrySearchActivity {

    private static final String TAG = "SearchActivity";
    private SearchResultAdapter resultAdapter;
    private DialerEntryFacade dialerEntryFacade;
    private Disposable indexDisposable;
    private Disposable searchDisposable;
    /**
     * Single entry point for both text and T9 input; created in onCreate and subscribed once by
     * initSubject.
     */
    private PublishSubject<String> subject;
    /**
     * True when the last input came from the keypad; it is read at the moment each value enters
     * the subject.
     */
    private boolean isT9Query;
    /**
     * Last text query, never null; T9 input doesn't change it, so after keypad input it still
     * holds the previous text.
     */
    private String query = "";
    /**
     * Latest picture-loading task, kept so a newer result list or onDestroy can cancel it.
     */
    private LoadContactImageTask loadContactImageTask;

    /**
     * FAVORITE, CONFERENCE and TRANSFER lookups start for a result, each with its own request
     * code, so the caller can tell them apart; any other type starts without a result. On
     * JELLY_BEAN and later the search field is passed as a shared-element transition in an options
     * bundle, since the Bundle overloads of startActivity and startActivityForResult need that API
     * level.
     */
    public static void launchWithSearchField(@NonNull Activity activity, @NonNull View searchTextInput, SearchConfig searchConfig) {

        Intent intent = createLaunchIntent(activity, searchConfig);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bundle = ActivityTransitionHelper.createOptionsBundle(activity, createTransitionPairs(activity, searchTextInput));

            if(searchConfig.lookupType == LookupType.FAVORITE) {
                activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_FAVORITE_LOOKUP, bundle);
            } else if(searchConfig.lookupType == LookupType.CONFERENCE) {
                activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_CONFERENCE_LOOKUP, bundle);
            } else if(searchConfig.lookupType == LookupType.TRANSFER) {
                activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_TRANSFER_LOOKUP, bundle);
            } else {
                activity.startActivity(intent, bundle);
            }
        } else {
            if(searchConfig.lookupType == LookupType.FAVORITE) {
                activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_FAVORITE_LOOKUP);
            } else if(searchConfig.lookupType == LookupType.CONFERENCE) {
                activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_CONFERENCE_LOOKUP);
            } else if(searchConfig.lookupType == LookupType.TRANSFER) {
                activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_TRANSFER_LOOKUP);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Maps the given input view to the transition name from resources; the opened screen's view
     * must use the same name for the shared-element animation to match.
     */
    private static List<TransitionPair> createTransitionPairs(@NonNull Activity activity, @NonNull View input) {
        List<TransitionPair> pairs = new ArrayList<>();

        String transitionName = activity.getResources().getString(R.string.search_toolbar_search_text_transition_name);
        pairs.add(new TransitionPair(input, transitionName));

        return pairs;
    }


    /**
     * The config travels as a Serializable extra under EXTRA_SEARCH_CONFIG, so the receiving side
     * must read that same key.
     */
    @SuppressWarnings("ConstantConditions")
    public static Intent createLaunchIntent(@NonNull Activity activity, SearchConfig searchConfig) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("EXTRA_SEARCH_CONFIG", searchConfig);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialerEntryFacade = new DialerEntryFacade(this);
        // The subject has to exist before initSubject subscribes to it and before any input
        // callback can call onNext on it.
        subject = PublishSubject.create();

        initSubject();
        registerUserTrackingEvent();
        configureRecyclerView();
        setDialerVisibility();
        // The overlay stays visible until the first search result or an indexing or search error
        // hides it.
        showListLoadingOverlay(View.VISIBLE);
    }

    private void registerUserTrackingEvent() {
        // Tracking is logged only for T9 searches, and TRANSFER lookups get their own event.
        if(searchConfig.isT9Search) {
            if(searchConfig.lookupType == LookupType.TRANSFER) {
                UsageTracking.onDialerSearchTransferActivity();
            } else {
                UsageTracking.onDialerSearchActivity();
            }
        }
    }

    private void configureRecyclerView() {
        createListAdapter(getLeftAdjustmentView());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultAdapter);
    }

    private void createListAdapter(View leftAdjustmentView) {

        // The adapter gets the lookup type and T9 flag here, before configureRecyclerView attaches
        // it to the list.
        resultAdapter = new SearchResultAdapter(this, this, leftAdjustmentView, getSmsManager());
        resultAdapter.setLookupType(searchConfig.lookupType);
        resultAdapter.setT9Search(searchConfig.isT9Search);
    }

    private void setDialerVisibility() {
        // The keypad and its shadow are shown only for T9 searches and are removed from layout
        // (GONE) otherwise.
        int visibility = searchConfig.isT9Search ? View.VISIBLE : View.GONE;
        findViewById(R.id.search_results_dialer_shadow).setVisibility(visibility);
        dialerView.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearSearchField();
        supportFinishAfterTransition();
    }

    private void clearSearchField() {
        // The text watcher is removed before clearing, so emptying the field doesn't start one
        // more search while the screen closes.
        searchToolbar.removeTextChangedListener();
        searchToolbar.clearInputField();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A rebuild subscription left from an earlier start is disposed, so its callback no longer
        // fires before the fresh rebuild starts.
        disposeDisposables(indexDisposable);
        executeIndexTask();
    }

    private void executeIndexTask() {
        // Without READ_CONTACTS no rebuild is started and nothing else happens here.
        if (PermissionHelper.havePermission(this, Manifest.permission.READ_CONTACTS)) {
            // The rebuild runs on an io thread, and both callbacks run on the main thread, where
            // the views can be touched.
            indexDisposable = Completable.fromAction(() -> dialerEntryFacade.constructLookupDatabase())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onIndexTaskSuccess, throwable -> onIndexTaskException((Exception)throwable));
        }
    }

    private void onIndexTaskException(Exception exception) {
        showErrorToast();

        Log.w(TAG, "Dialer indexing failed: " + exception, exception);
        showListLoadingOverlay(View.GONE);
    }

    private void onIndexTaskSuccess() {
        // Replays the current input against the fresh index. The T9 path is taken when the last
        // input was T9, or when this is a T9 search with no text yet. For example, a fresh dialer
        // screen with query "" re-runs the keypad's displayed value, while a text search for "ann"
        // re-runs onQueryChange("ann").
        if (isT9Query || (searchConfig.isT9Search && TextUtils.isEmpty(query))) {
            onChangedValue(dialerView.getDisplayValue());
        } else {
            onQueryChange(query);
        }
    }

    private void showErrorToast() {
        Toast.makeText(this, getString(R.string.dialer_search_toast_error_message), Toast.LENGTH_SHORT).show();
    }

    private void initSubject() {
        // Each value is paired with isT9Query when it is emitted, so a later input can't flip the
        // flag during the 50 ms debounce. Only the last value in a burst survives: keys "1", "12",
        // "123" within 50 ms search only "123". concatMap keeps results in query order. doOnError
        // reports each failure, and retry() then resubscribes to the subject so later inputs are
        // still searched.
        searchDisposable = subject
                .map(value -> new Pair<>(value, isT9Query))
                .debounce(50, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(Schedulers.io())
                .concatMap(pair -> getEntries(pair.first, pair.second))
                .concatMap(entryItems -> {
                    // Copied into a mutable list because the steps below remove and update entries
                    // in place.
                    ArrayList<EntryItemDisplayable> entryItemsDismissable = new ArrayList<>(entryItems);

                    // Lookups other than NORMAL keep only entries that carry a non-empty phone
                    // number.
                    if(searchConfig.lookupType != LookupType.NORMAL ) {
                        removeEntriesWithoutValidPhoneNumber(entryItemsDismissable);
                    }
                    if(searchConfig.lookupType == LookupType.FAVORITE) {
                        updateFavoriteStateFromDatabase(entryItemsDismissable);
                    }

                    return Observable.just(entryItemsDismissable);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> onSearchTaskException(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable)))
                .retry()
                .subscribe(this::onSearchTaskSuccess, throwable -> onSearchTaskException((Exception)throwable));

    }

    private void onSearchTaskException(Exception throwable) {
        showErrorToast();
        Log.w(TAG, "Search failed: " + throwable, throwable);
        showListLoadingOverlay(View.GONE);
    }

    private void onSearchTaskSuccess(ArrayList<EntryItemDisplayable> entry) {
        // Uses the stored text query, not necessarily the value that produced this result.
        resultAdapter.setQuery(query);
        resultAdapter.setEntries(entry);
        // Entries are shown at once and handed to the adapter again once the picture task has
        // attached pictures.
        executeLoadContactImageTask(entry);
        showListLoadingOverlay(View.GONE);
    }

    private void removeEntriesWithoutValidPhoneNumber( ArrayList<EntryItemDisplayable> entryItemsDismissable) {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<EntryItemDisplayable> iterator = entryItemsDismissable.iterator();
        while (iterator.hasNext()) {
            EntryItemDisplayable entryItemDisplayable = iterator.next();
            if (!isValidPhoneNumber(entryItemDisplayable.getPhoneNumber())) {
                iterator.remove();
            }
        }
    }

    private boolean isValidPhoneNumber(PhoneNumber phoneNumber) {
        // A number counts as valid when the PhoneNumber exists and its actual number is non-empty;
        // null and "" both fail.
        return phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getActualNumber());
    }

    private Observable<List<DialerEntry>> getEntries(String query, boolean isT9) {
        List<DialerEntry> dialerEntries = dialerEntryFacade.filter(query, isT9, false);

        // A null result becomes an empty list because RxJava 2 rejects null items in
        // Observable.just; the empty list then clears the shown results.
        if(dialerEntries != null) {
            return Observable.just(dialerEntries);
        } else {
            return Observable.just(Collections.emptyList());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden only when the screen is really closing, and not for FAVORITE
        // lookups.
        if(isFinishing() && searchConfig.lookupType != LookupType.FAVORITE) {
            hideSoftKeyboard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the picture task and both streams, so no callback reaches the adapter or views of
        // a destroyed activity.
        cancelLoadContactImageTask();
        disposeDisposables(indexDisposable);
        disposeDisposables(searchDisposable);
    }

    private void disposeDisposables(Disposable disposable) {
        // Accepts null so it can run before a stream was ever started, e.g. on the first onStart
        // or when indexing was skipped.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void hideSoftKeyboard() {
        View focusedView = getCurrentFocus();
        // With no focused view there is no window token to close the keyboard from, so nothing is
        // done.
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Triggers source search for normal input query
     */
    @Override
    public void onQueryChange(String query) {
        // Null becomes "" so the stored query and the subject never carry null; RxJava 2 subjects
        // reject null values.
        if (query == null) {
            query = "";
        }
        this.query = query;
        this.isT9Query = false;
        subject.onNext(query);
    }

    /**
     * Triggers source T9 search for T9 input query
     */
    @Override
    public void onChangedValue(String value) {
        // Null becomes ""; the T9 value is sent to the subject but not stored in query.
        if (value == null) {
            value = "";
        }

        this.isT9Query = true;
        subject.onNext(value);
    }

    private void executeLoadContactImageTask(List<EntryItemDisplayable> entryItemDisplayables) {
        // Cancelling the earlier task first keeps its onPostExecute from running, so an older list
        // can't replace newer results.
        cancelLoadContactImageTask();
        loadContactImageTask = new LoadContactImageTask(entryItemDisplayables);
        loadContactImageTask.execute();
    }

    private void cancelLoadContactImageTask() {

        if (loadContactImageTask != null) {
            loadContactImageTask.cancel(true);
        }
    }

    /**
     * Attaches contact pictures to a result list on a background thread, then gives the returned
     * list to the adapter on the main thread.
     */
    private class LoadContactImageTask extends AsyncTask<Void, Void, List<EntryItemDisplayable>> {

        List<EntryItemDisplayable> entryItemDisplayables = new ArrayList<>();

        public LoadContactImageTask(List<EntryItemDisplayable> entryItemDisplayables) {
            this.entryItemDisplayables = entryItemDisplayables;
        }

        @Override
        protected List<EntryItemDisplayable> doInBackground(Void... voids) {

            return ContactImageUriFetcher.populateEntryItemsWithPicture(SearchActivity.this, entryItemDisplayables);
        }

        @Override
        protected void onPostExecute(List<EntryItemDisplayable> entryItemDisplayables) {
            resultAdapter.setEntries(entryItemDisplayables);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from a nested source search are handled. CONFERENCE lookups close with
        // RESULT_OK whatever the nested screen returned, and TRANSFER lookups close only when it
        // returned RESULT_OK. Otherwise EXTRA_QUERY syncs the search text, and
        // EXTRA_FAVORITE_ENTRY with RESULT_OK is passed back to the caller before closing.
        if (requestCode == SearchRequestCodes.REQUEST_CODE_SOURCE_SEARCH) {

            if(searchConfig.lookupType == LookupType.CONFERENCE || (resultCode == RESULT_OK && searchConfig.lookupType == LookupType.TRANSFER)) {
                setResult(RESULT_OK);
                finish();
            } else if(data != null) {
                Bundle extras = data.getExtras();
                if(extras != null) {
                    if(extras.containsKey("EXTRA_QUERY")) {
                        String queryResult = extras.getString("EXTRA_QUERY");
                        handleQueryUpdate(queryResult);
                    }
                    if(extras.containsKey("EXTRA_FAVORITE_ENTRY")) {
                        if(resultCode == RESULT_OK) {
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }
            }
        }
    }

    private void handleQueryUpdate(String queryResult) {
        // The field is rewritten only when the text differs from the adapter's query, since
        // setting it fires the toolbar's text watcher. Returning "ola" while the adapter holds
        // "ola" changes nothing, while an empty result clears a field whose query was non-empty.
        if(!TextUtils.isEmpty(queryResult)) {
            if(TextUtils.isEmpty(resultAdapter.getQuery()) || !resultAdapter.getQuery().equals(queryResult)) {
                searchToolbar.setInputText(queryResult);
            }
        } else if(!TextUtils.isEmpty(resultAdapter.getQuery())) {
            searchToolbar.setInputText("");
        }
    }
}
