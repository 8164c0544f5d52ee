/*
 * Routes the text of the search field to one of three tab controllers and starts searches for the
 * active tab. Contacts searches go through ContactSearchModel, which answers through
 * LocalContactSearchCallback. Corporate and whois searches run in a SearchTask on a thread pool,
 * and the result reaches onSearchResult on the UI thread. The corporate tab pages its results, and
 * the first page fetched with an empty search field is written to NumberEntryDatabase so
 * loadCorporateCache can show it later. Every start and finish is reported to the
 * ControllerListener.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.NumberEntryMarshaller;
import com.talrimex.mbedriftsnett.service.search.CorporateSearchService;
import com.talrimex.mbedriftsnett.service.search.WhoisSearchService;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

import java.util.List;

/**
 * Controller for the search directory, coordinating searches in the corporate,
 * contacts and 1881 tabs.
 */
public class SearchDirectoryController implements View.OnClickListener, LocalContactSearchCallback {
	/**
	 * Contacts searches are tracked at most once per 60 * 1000 ms = one minute.
	 */
	private static final int CONTACTS_TRACK_INTERVAL_IN_MS = 60 * 1000;

	// Constants for tab indexes
	public static final int TAB_CORPORATE = 0;
	public static final int TAB_CONTACTS = 1;
	public static final int TAB_WHOIS = 2;

	private final Context context;
	private final ControllerListener controllerListener;

	private CorporateSearchService corporateSearchService;
	private WhoisSearchService whoisSearchService;

	private ContactsController contactsController;
	private CorporateController corporateController;
	private WhoisController whoisController;

	private AutoCompleteTextView searchField;

	private NumberEntryDatabase numberEntryDatabase;

	/**
	 * Starts at 0, which is TAB_CORPORATE, so an early onActivation(0) returns without setting the
	 * hint or tracking.
	 */
	private int activeTab;

	/**
	 * Null until the first contacts search is tracked.
	 */
	private Long lastContactSearchTracked;
	private ContactSearchModel contactSearchModel;

	/**
	 * Holds only the latest remote task; stopRemoteSearch can cancel only this one.
	 */
	private SearchTask searchTask;

	public SearchDirectoryController(Context context, ControllerListener controllerListener) {
		this.context = context;
		this.controllerListener = controllerListener;

		numberEntryDatabase = new NumberEntryDatabase(context);
		contactSearchModel = new ContactSearchModel(context, this);

		createSearchServices(context);

		createControllers(context);
	}

	private void createControllers(Context context) {
		corporateController = new CorporateController(context);
		contactsController = new ContactsController(context);
		whoisController = new WhoisController(context);
	}

	private boolean isContactSearchTab() {
		return activeTab == TAB_CONTACTS;
	}

	private void createSearchServices(Context context) {
		whoisSearchService = new WhoisSearchService(context);
		corporateSearchService = new CorporateSearchService(context);
	}

	/**
	 * Any index other than the three tab constants gives null, and callers such as onActivation
	 * use the result without a null check.
	 */
	private Controller controllerForTab(int tabNumber) {
		switch (tabNumber) {
			case TAB_CORPORATE:
				return corporateController;
			case TAB_CONTACTS:
				return contactsController;
			case TAB_WHOIS:
				return whoisController;
			default:
				return null;
		}
	}


	public void onActivation(int newActiveTab) {
		if (activeTab == newActiveTab) {
			// Ignore changes if not changed
			return;
		}

		activeTab = newActiveTab;

		Controller newController = controllerForTab(activeTab);
		controllerListener.onControllerChanged(newController);

		SearchConfig searchConfig = getCurrentSearchConfig();
		searchField.setHint(searchConfig.inputHint);
		// The raw, untrimmed text of the field decides whether switching tabs starts a search.
		if (newController.shouldSearchOnActivation(searchField.getText().toString())) {
			searchWithTab(activeTab);
		}

		trackTab();
	}

	private void trackTab() {
		if (activeTab == TAB_CORPORATE) {
			UsageTracking.onCorporateSearchController();
		} else if (activeTab == TAB_CONTACTS) {
			UsageTracking.onContactsSearchController();
		} else if (activeTab == TAB_WHOIS) {
			UsageTracking.onWhoisSearchController();
		}
	}

	/**
	 * The controller is looked up from this parameter, while the corporate branch below reads the
	 * field; every caller passes the field.
	 */
	private void searchWithTab(int activeTab) {
		String query = getTrimmedQuery();

		// Get the correct active controller
		Controller controller = controllerForTab(activeTab);

		// Contacts are searched locally; results come back through onLocalContactsResultSuccess or
		// onLocalContactResultError.
		if (controller instanceof ContactsController) {
			// If its contacts, initiate new local search
			controllerListener.onSearchStarted(query, getCurrentSearchConfig().source);
			this.contactSearchModel.updateQuery(query);
		} else {
			// Stop any previous remote search
			stopRemoteSearch();

			// The corporate controller is reset only when it has no entries, so pages it already
			// holds are kept.
			if (corporateIsCurrent()) {
				CorporateController corporateController = (CorporateController) controllerForTab(this.activeTab);

				List<EntryItemDisplayable> entries = controller.getEntries();
				if (entries == null || entries.isEmpty()) {
					// Only reset if there are no entries
					corporateController.reset(query);
				}
			}

			// Notify the listener that a search has started
			controllerListener.onSearchStarted(query, getCurrentSearchConfig().source);

			// Start a new search task
			searchTask = new SearchTask(new SearchQuery(query));
			// Runs on a thread pool; the result is delivered by SearchTask.onPostExecute.
			TaskExecutor.threadPoolExecute(searchTask);
		}
	}

	@Override
	public void onLocalContactsResultSuccess(List<EntryItemDisplayable> entries) {
		// Results that arrive after the user has left the contacts tab are dropped.
		if (isContactSearchTab()) {
			controllerListener.onSearchCompleted(entries, getCurrentSearchConfig().source);
			contactsController.setEntries(entries, getTrimmedQuery());
		}
	}

	@Override
	public void onLocalContactResultError(Exception ex) {
		ex.printStackTrace();
		if (isContactSearchTab()) {
			controllerListener.onSearchCompleted(null, getCurrentSearchConfig().source);
		}
	}

	/**
	 * All three controllers get the same untrimmed text, whichever tab is active.
	 */
	private void updateQuery(String query) {
		corporateController.setCurrentQuery(query);
		contactsController.setCurrentQuery(query);
		whoisController.setCurrentQuery(query);
	}

	private void onSearchCompleted(List<EntryItemDisplayable> entries) {
		controllerListener.onSearchCompleted(entries, getCurrentSearchConfig().source);
	}

	/**
	 * Must be called before onActivation, setQuery or hideSoftKeyboard, which use the field
	 * without a null check.
	 */
	public void setSearchField(AutoCompleteTextView searchField) {
		SearchConfig searchConfig = getCurrentSearchConfig();

		this.searchField = searchField;
		this.searchField.setHint(searchConfig.inputHint);

		// Set on item click listener
		searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				// Will generate a callback to 'onTextChanged'
				// which in turn will call 'updateQuery'
				search();
				hideSoftKeyboard();
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence charSequence, int before, int i1, int i2) {
			}

			// Each change sends the raw text to all controllers and the listener before
			// afterTextChanged decides whether to search.
			public void onTextChanged(CharSequence charSequence, int start, int fraction, int i2) {
				updateQuery(charSequence.toString());
				controllerListener.onQueryChanged(charSequence.toString());
			}

			public void afterTextChanged(Editable editable) {
				String query = editable.toString();
				Controller controller = controllerForTab(activeTab);
				// Each controller decides by its own rule whether this text starts a search; usage
				// is tracked only when it does.
				if (controller.shouldSearchOnQueryChange(query)) {
					usageTrackSearch();
					searchWithTab(activeTab);
				}
			}
		});
	}

	private void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Flag 0 hides the keyboard without extra conditions, using the field's window token.
		inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	private void usageTrackSearch() {
		if (activeTab == TAB_WHOIS) {
			UsageTracking.actionSearchWhois();
		} else if (activeTab == TAB_CONTACTS) {
			if (shouldTrackContactsSearchNow()) {
				lastContactSearchTracked = System.currentTimeMillis();
				UsageTracking.actionSearchContacts();
			}
		} else if (activeTab == TAB_CORPORATE) {
			UsageTracking.actionSearchCorporate();
		}
	}

	private boolean shouldTrackContactsSearchNow() {
		// For example, a search at t = 0 is tracked; one at 30 000 ms is not; one at 61 000 ms is,
		// since 61 000 > 60 000.
		return lastContactSearchTracked == null || System.currentTimeMillis() - lastContactSearchTracked > CONTACTS_TRACK_INTERVAL_IN_MS;
	}

	/**
	 * On the corporate tab the button restarts from a reset controller and clears the cache flag,
	 * so paging works again after cached results.
	 */
	public void onClick(View v) {
		if (corporateIsCurrent()) {
			String query = getTrimmedQuery();
			getCorporateController().reset(query);
			getCorporateController().setAsCacheResult(false);
		}
		searchWithTab(activeTab);
	}

	@NonNull
	private String getTrimmedQuery() {
		// Returns an empty string for a missing field or empty text, so callers never get null.
		if (searchField != null && !TextUtils.isEmpty(searchField.getText())) {
			return searchField.getText().toString().trim();
		} else {
			return "";
		}
	}

	private void onSearchResult(SearchResult result, SearchQuery query) {
		int resultPage = result.page;
		Controller controller = controllerForTab(activeTab);
		controller.setEntries(NumberEntryMarshaller.toDisplayableEntries(result.entries), query.query);

		if (corporateIsCurrent()) {
			// Update entries in database
			if (resultPage == 1 && TextUtils.isEmpty(searchField.getText())) {
				numberEntryDatabase.clear();
				numberEntryDatabase.putCorporateEntries(result.entries);
			}

			CorporateController corporateController = (CorporateController) controller;
			// An empty page locks pagination, so onLoadNextPage stops asking for more for this
			// query.
			if (result.entries.size() > 0) {
				corporateController.addResult(resultPage, result);
			} else {
				corporateController.lockPaginationForCurrentQuery();
			}
			// The listener gets all pages gathered by the controller, not only this page.
			onSearchCompleted(corporateController.getEntries());
		} else {
			onSearchCompleted(NumberEntryMarshaller.toDisplayableEntries(result.entries));
		}
	}

	public void stopRemoteSearch() {
		if (searchTask != null) {
			// cancel(true) may interrupt the worker thread; AsyncTask then calls onCancelled
			// instead of onPostExecute, so no result or error is reported.
			searchTask.cancel(true);
		}
	}

	public void stopLocalSearch() {
		// Ends the local contacts search started through initLocalSearch.
		contactSearchModel.disposeDisposable();
	}

	public void initLocalSearch() {
		contactSearchModel.initContactsSubject();
	}

	public void search() {
		searchWithTab(activeTab);
	}

	/**
	 * Setting the text fires the TextWatcher, which may start a search; the cursor is then moved
	 * to the end of the text.
	 */
	public void setQuery(CharSequence query) {
		searchField.setText(query);
		searchField.setSelection(query.length());
	}

	/**
	 * Reads the database on the calling thread; marking the result as cache stops scroll paging
	 * and makes shouldRefreshStatus return true.
	 */
	public void loadCorporateCache() {
		List<NumberEntry> cachedEntries = numberEntryDatabase.getCorporateEntries();
		List<EntryItemDisplayable> entries = NumberEntryMarshaller.toDisplayableEntries(cachedEntries);
		getCorporateController().setAsCacheResult(true);
		onSearchCompleted(entries);
	}

	public boolean corporateIsCurrent() {
		return controllerForTab(activeTab) instanceof CorporateController;
	}

	public boolean opplysningenIsCurrent() {
		return controllerForTab(activeTab) instanceof WhoisController;
	}

	public void onLoadNextPage() {
		if (shouldLoadFromScroll()) {
			// Perform search for next page
			CorporateController currentController = (CorporateController) controllerForTab(activeTab);

			String query = getTrimmedQuery();
			controllerListener.onSearchStarted(query, getCurrentSearchConfig().source);

			// The next page index comes from the corporate controller, which tracks the pages it
			// has received.
			SearchQuery searchQuery = new SearchQuery(query, currentController.getNextPageIndex());

			searchTask = new SearchTask(searchQuery);
			TaskExecutor.threadPoolExecute(searchTask);

			currentController.setCurrentQuery(query);
		}
	}

	/**
	 * Paging needs all three: live results, more pages possible and no task running; other tabs
	 * never page.
	 */
	private boolean shouldLoadFromScroll() {
		if (corporateIsCurrent()) {
			CorporateController controller = (CorporateController) controllerForTab(activeTab);
			return !controller.isCacheResult() && controller.couldBeMoreResults() && !isSearching();
		}
		return false;
	}

	private boolean isSearching() {
		// Only RUNNING counts, so a task still PENDING in the pool is not seen as searching.
		return searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	public void onResume() {
		String query = getTrimmedQuery();
		// Resets the corporate controller on resume, whichever tab is active.
		getCorporateController().reset(query);
	}


	private CorporateController getCorporateController() {
		return corporateController;
	}

	public SearchConfig getCurrentSearchConfig() {
		// Built fresh on each call from the active tab and the trimmed query.
		return SearchConfigFactory.createForSearchTab(context, activeTab, getTrimmedQuery());
	}

	public Controller getCurrentController() {
		return controllerForTab(activeTab);
	}

	/**
	 * Chooses the controller by source rather than by the active tab; sources with no controller
	 * give false.
	 */
	public boolean willSearchOnQueryChange(SearchSource source, String query) {
		switch (source) {
			case CORPORATE_CATALOGUE:
				return corporateController.shouldSearchOnQueryChange(query);
			case OPPLYSNINGEN_1881:
				return whoisController.shouldSearchOnQueryChange(query);
			case LOCAL_CONTACTS:
				return contactsController.shouldSearchOnQueryChange(query);
			default:
				return false;
		}
	}

	public boolean shouldRefreshStatus() {
		// Cached corporate results always need a status refresh; otherwise the active controller
		// decides.
		if (corporateIsCurrent() && getCorporateController().isCacheResult()) {
			return true;
		}
		Controller controller = controllerForTab(activeTab);
		return controller != null && controller.needsStatusRefresh();
	}

	public interface ControllerListener {
		void onControllerChanged(@NonNull Controller controller);

		void onSearchStarted(@NonNull String query, @NonNull SearchSource source);

		void onSearchCompleted(@Nullable List<EntryItemDisplayable> entries, @NonNull SearchSource source);

		void onQueryChanged(@NonNull String query);
	}

	/**
	 * Runs one corporate or whois request off the UI thread and hands the outcome back on the UI
	 * thread.
	 */
	private class SearchTask extends AsyncTask<Object, Void, SearchResult> {

		private final SearchQuery query;

		private final SearchSource source;

		private RequestExecutorException exception;

		public SearchTask(SearchQuery searchQuery) {
			this.query = searchQuery;
			// The source is fixed when the task is built, so the service used does not change if
			// the tab changes during the request.
			this.source = getCurrentSearchConfig().source;
		}

		/**
		 * Only RequestExecutorException is caught and kept for onPostExecute; any other exception,
		 * including the one for contacts, is not caught here.
		 */
		protected SearchResult doInBackground(Object... objects) {
			try {
				switch (source) {
					case CORPORATE_CATALOGUE:
						return corporateSearchService.search(query.query, query.page);
					case OPPLYSNINGEN_1881:
						return whoisSearchService.search(query.query);
					default:
						throw new IllegalStateException("SearchTask should only be used for search in corporate or 1881 catalogue.");
				}
			} catch (RequestExecutorException e) {
				exception = e;
				return null;
			}
		}

		protected void onPostExecute(SearchResult entries) {
			// On error the listener is told the search ended with null entries before the error is
			// shown.
			if (exception != null) {
				onSearchCompleted(null);
				new ErrorHandler(context).handleError(exception);
			} else {
				onSearchResult(entries, query);
			}
		}
	}
}
