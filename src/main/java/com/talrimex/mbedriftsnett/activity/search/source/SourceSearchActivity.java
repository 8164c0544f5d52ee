/*
 * Shows paged search results from one source and reloads them whenever the query changes. A query
 * change rebuilds the facade and cancels any work. If the query meets the source's minimum length,
 * a debounced first-page load is posted; otherwise the list is emptied. Loads run as AsyncTasks
 * through a thread pool, and the shared searchTask field holds the one current task, which is
 * cancelled before any new one starts. A finished page chains the next page while the list is
 * still scrolled to the bottom, and scrolling to the end also pulls the next page when no task is
 * queued or running.
 */
package com.talrimex.mbedriftsnett.activity.search.source;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.EntrySearchActivity;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchRequestCodes;
import com.talrimex.mbedriftsnett.activity.search.transition.ActivityTransitionHelper;
import com.talrimex.mbedriftsnett.activity.search.transition.TransitionPair;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class SourceSearchActivity extends EntrySearchActivity {

  /**
   * Result extra key that carries the latest query back to the caller when the user presses back.
   */
  public static final String EXTRA_QUERY = "EXTRA_QUERY";

  /**
   * Debounce window: the first-page search starts only after 250 ms pass without a newer query
   * change, because each change removes the runnable that is still waiting.
   */
  private static final long SEARCH_DELAY_MS = 250;

  private Handler taskHandler;
  private SourceSearchListAdapter resultsAdapter;

  /**
   * Only one task is tracked. Any new task cancels this one first, and the loading checks read its
   * status.
   */
  private SearchTask searchTask;
  /**
   * A single instance is needed so that removeCallbacks can find and remove a post that is still
   * waiting.
   */
  private Runnable firstPageRunnable;

  private LinearLayoutManager layoutManager;
  private ErrorHandler errorHandler;

  private SourceSearchFacade searchFacade;

  public static void launchWithSearchConfig(
      @NonNull Activity activity, @NonNull SearchConfig searchConfig,
      List<TransitionPair> transitionPairs) {

    Intent intent = createLaunchIntent(activity, searchConfig);

    Bundle options = ActivityTransitionHelper.createOptionsBundle(activity, transitionPairs);
    // T9 searches skip the transition options. Because the three-argument startActivityForResult
    // exists only from Jelly Bean, older devices launch without the animation.
    if (options != null && !searchConfig.isT9Search) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_SOURCE_SEARCH, options);
      } else {
        activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_SOURCE_SEARCH);
      }
    } else {
      activity.startActivityForResult(intent, SearchRequestCodes.REQUEST_CODE_SOURCE_SEARCH);
    }
  }

  private static Intent createLaunchIntent(@NonNull Activity activity, @NonNull SearchConfig searchConfig) {
    Intent intent = new Intent(activity, SourceSearchActivity.class);
    intent.putExtra("EXTRA_SEARCH_CONFIG", searchConfig);

    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler, runnable and adapter must exist before onQueryChange runs at the end of
    // onCreate, because it uses all three.
    configureTaskRunnables();
    configureRecyclerView();

    errorHandler = new ErrorHandler(this);
    searchFacade = new SourceSearchFacade(this, searchConfig.source);

    // Starts the first search with the query stored in the config; a null query loads nothing.
    onQueryChange(searchConfig.inputQuery);
  }

  private void configureTaskRunnables() {
    taskHandler = new Handler();
    firstPageRunnable = new Runnable() {
      @Override
      public void run() {
        executeFirstPageTask();
      }
    };
  }

  private void configureRecyclerView() {
    createListAdapter();
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(resultsAdapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The next page is requested only at the end of the list and only when no task is queued
        // or running, so a burst of scroll events does not stack up requests.
        if (scrolledToBottom() && !currentlyLoading()) {
          fetchNextPage();
        }
      }
    });
  }

  private void createListAdapter() {
    resultsAdapter = new SourceSearchListAdapter(this, this, getLeftAdjustmentView(), getSmsManager());
    resultsAdapter.updateSearchConfig(searchConfig);
  }

  private boolean scrolledToBottom() {
    int visibleItemCount = layoutManager.getChildCount();
    int totalItemCount = layoutManager.getItemCount();
    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

    // This is true once the visible range reaches the last item. For example, a first visible
    // position of 10 plus 8 visible rows gives 18, which is at least 18 items. With no rows the
    // first position is -1, so the result is false.
    return
            (firstVisibleItemPosition + visibleItemCount) >= totalItemCount;
  }

  private boolean currentlyLoading() {
    return searchTaskPending() || searchTaskRunning();
  }

  private void fetchFirstPage() {
    // Paging state is reset so that this load asks for page 1.
    searchFacade.reset();

    if (hasValidQuery()) {
      delayedExecuteFirstPageTask();
    } else {
      // A query that is too short clears the results and hides the loading row without sending a
      // request.
      forceEmptyList();
    }
  }

  private boolean hasValidQuery() {
    return searchFacade.enoughCharactersToSearch(searchConfig.inputQuery);
  }

  private void forceEmptyList() {
    List<EntryItemDisplayable> emptyList = new ArrayList<>();
    resultsAdapter.setEntryItems(emptyList, searchConfig.source);
    resultsAdapter.setLoadingItemVisible(false, searchConfig);
  }

  private void fetchNextPage() {
    if (searchFacade.hasMorePages()) {
      executeNextPageTask();
    }
  }

  private void delayedExecuteFirstPageTask() {
    // The Handler was created in onCreate, so the runnable runs later on the UI thread, where the
    // task is started.
    taskHandler.postDelayed(firstPageRunnable, SEARCH_DELAY_MS);
  }

  private void executeFirstPageTask() {
    // Cancelling first keeps only one task alive and removes any first-page post that is still
    // waiting.
    cancelSearchTask();
    searchTask = new FirstPageTask();
    TaskExecutor.threadPoolExecute(searchTask);
  }

  private void executeNextPageTask() {
    cancelSearchTask();
    searchTask = new NextPageTask();
    TaskExecutor.threadPoolExecute(searchTask);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Queued and running loads stop when the screen leaves the foreground. Nothing here restarts
    // them on resume.
    cancelSearchTask();
  }

  private void cancelSearchTask() {
    taskHandler.removeCallbacks(firstPageRunnable);
    if (searchTask != null) {
      // With cancel(true) the worker thread may be interrupted. AsyncTask then calls onCancelled
      // instead of onPostExecute, which hides the loading row.
      searchTask.cancel(true);
    }
  }

  private boolean searchTaskPending() {
    return searchTask != null && searchTask.getStatus() == AsyncTask.Status.PENDING;
  }

  private boolean searchTaskRunning() {
    return searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING;
  }

  @Override
  public void onChangedValue(String changedValue) {
    // Nothing to do here
  }

  @Override
  public void onQueryChange(String changedValue) {
    // A fresh facade gives each query its own page counters, and cancelling before the query
    // changes drops any waiting debounce or older load.
    searchFacade = new SourceSearchFacade(this, searchConfig.source);
    cancelSearchTask();
    searchConfig.inputQuery = changedValue;
    resultsAdapter.updateSearchConfig(searchConfig);

    // A null query keeps the current list. An empty string still goes through fetchFirstPage,
    // which searches for sources whose minimum length is 0 and clears the list for the others.
    if (searchConfig.inputQuery != null) {
      fetchFirstPage();
    }
  }

  @Override
  public void onBackPressed() {
    // The result is set before either branch finishes, so the caller receives the query in both
    // cases.
    setResult(RESULT_CANCELED, createResultData());

    // Conference lookups finish directly instead of using the default back handling.
    if (searchConfig.lookupType == LookupType.CONFERENCE) {
      finish();
    } else {
      super.onBackPressed();
    }
  }

  private Intent createResultData() {
    Intent data = new Intent();
    data.putExtra(EXTRA_QUERY, searchConfig.inputQuery);

    return data;
  }

  /**
   * Shared flow: show the loading row on the UI thread, load entries off the UI thread, then on
   * the UI thread either apply the page or report the error.
   */
  private abstract class SearchTask extends AsyncTask<Object, Void, List<EntryItemDisplayable>> {
    /**
     * Only RequestExecutorException is caught; it is stored here for onPostExecute to report, and
     * any other exception escapes doInBackground.
     */
    private RequestExecutorException caught;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      resultsAdapter.setLoadingItemVisible(true, searchConfig);
    }

    @Override
    protected List<EntryItemDisplayable> doInBackground(Object... params) {
      try {
        List<EntryItemDisplayable> displayableList = loadEntryItems();

        if (searchConfig.lookupType == LookupType.FAVORITE) {
          updateFavoriteStateFromDatabase(displayableList);
        }

        return displayableList;
      } catch (RequestExecutorException e) {
        caught = e;

        // A null result marks the failure, and onPostExecute checks caught first.
        return null;
      }
    }

    protected abstract List<EntryItemDisplayable> loadEntryItems() throws RequestExecutorException;

    @Override
    protected void onPostExecute(List<EntryItemDisplayable> result) {
      super.onPostExecute(result);

      // On error the list is emptied, which also hides the loading row, and no further page is
      // chained.
      if (caught != null) {
        errorHandler.handleError(caught);
        forceEmptyList();
      } else if (result != null) {
        handleEntryItems(result);
        resultsAdapter.setLoadingItemVisible(false, searchConfig);
      }

      // Pages chain this way: while the newly shown items still leave the list at its bottom,
      // another page is fetched straight away, until hasMorePages turns false.
      if (caught == null && scrolledToBottom()) {
        fetchNextPage();
      }
    }

    protected abstract void handleEntryItems(List<EntryItemDisplayable> result);

    @Override
    protected void onCancelled() {
      super.onCancelled();
      resultsAdapter.setLoadingItemVisible(false, searchConfig);
    }
  }

  private class FirstPageTask extends SearchTask {

    @Override
    protected List<EntryItemDisplayable> loadEntryItems() throws RequestExecutorException {
      return searchFacade.loadFirstPage(searchConfig.inputQuery);
    }

    @Override
    protected void handleEntryItems(List<EntryItemDisplayable> result) {
      resultsAdapter.setEntryItems(result, searchConfig.source);
      // The view jumps to the top because a first page replaces the whole list.
      layoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      // Paging is reset only if this task is still the current one. That way a replaced first-page
      // task cannot wipe counters a newer task relies on.
      if (searchTask == this) {
        searchFacade.reset();
      }
    }
  }

  private class NextPageTask extends SearchTask {

    @Override
    protected List<EntryItemDisplayable> loadEntryItems() throws RequestExecutorException {
      return searchFacade.loadNextPage(searchConfig.inputQuery);
    }

    @Override
    protected void handleEntryItems(List<EntryItemDisplayable> result) {
      // Next pages are appended to the existing items instead of replacing them.
      resultsAdapter.addEntryItems(result, searchConfig.source);
    }
  }
}
