/*
 * Keeps paged corporate search results keyed by page number from 1, and shows entries from
 * NumberEntryDatabase as page 1 whenever the query is empty. addResult stores a page returned by a
 * search, getNextPageIndex gives the page to request next, and getEntries joins the pages in order
 * into displayable entries. isCacheResult tells whether the data held came from the local
 * database, and lockPaginationForCurrentQuery stops further paging until reset runs.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.NumberEntryMarshaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CorporateController extends Controller {

    private static final long CORPORATE_STATUS_LIFETIME = TimeUnit.MINUTES.toMillis(1);

    private final NumberEntryDatabase entryDatabase;
    private Map<Integer, SearchResult> results;
    private boolean noMoreHitsOnCurrentQuery = false;
    /**
     * True while the held entries are the database entries rather than search results.
     */
    private boolean isCacheResult = true;

    public CorporateController(final Context context) {
        super(context);
        entryDatabase = new NumberEntryDatabase(context);
        results = new HashMap<>();
        // Loads the database entries in the constructor, so an empty query shows them before any
        // search runs.
        loadCache();
    }

    @Override
    public boolean shouldSearchOnQueryChange(final String query) {
        // Only clearing the query triggers a search on change.
        return TextUtils.isEmpty(query);
    }

    private void loadCache() {
        SearchResult cacheResult = createServiceResultFromCache();

        // An empty database leaves no page stored, so getNextPageIndex returns 1.
        if (!cacheResult.entries.isEmpty()) {
            results.put(1, cacheResult);
        }
        setAsCacheResult(true);
    }

    private SearchResult createServiceResultFromCache() {
        SearchResult result = new SearchResult();
        result.entries = entryDatabase.getCorporateEntries();
        return result;
    }

    public void addResult(int currentPage, SearchResult result) {
        // Empty pages are not stored, so the next page index does not advance: with pages 1 and 2
        // held, an empty page 3 leaves the next index at 3. Pages are read back by keys 1 to size,
        // so they must be added at getNextPageIndex.
        if (!result.entries.isEmpty()) {
            results.put(currentPage, result);
        }
        setAsCacheResult(false);
    }

    public int getNextPageIndex() {
        // With the database entries held as page 1, the first search page requested for an empty
        // query is 2.
        return results.size() + 1;
    }

    @Override
    protected void onQueryChanged(final String newQuery) {
        super.onQueryChanged(newQuery);
        // The base call drops the inherited cache, and reset then clears the pages and the
        // pagination lock for the new query.
        reset(newQuery);
        if (!TextUtils.isEmpty(newQuery)) setAsCacheResult(false);
    }

    @Override
    protected Long getMaxStatusLifetimeMillis() {
        return CORPORATE_STATUS_LIFETIME;
    }

    public void reset(String currentQuery) {
        noMoreHitsOnCurrentQuery = false;
        results.clear();
        // An empty query restores the database entries as page 1; any other query starts with no
        // pages.
        if (TextUtils.isEmpty(currentQuery)) {
            loadCache();
        } else {
            setAsCacheResult(false);
        }
    }

    @Override
    public List<EntryItemDisplayable> getEntries() {
        final ArrayList<NumberEntry> resultEntries = getResultEntries();
        return NumberEntryMarshaller.toDisplayableEntries(resultEntries);
    }

    private ArrayList<NumberEntry> getResultEntries() {
        final ArrayList<NumberEntry> returnList = new ArrayList<>();
        final int size = results.size();
        // Walks keys 1 to size in order and skips absent or empty pages.
        for (int index = 1; index <= size; index++) {
            final SearchResult searchResult = results.get(index);
            if (searchResult == null || searchResult.entries.isEmpty()) {
                continue;
            }
            returnList.addAll(searchResult.entries);
        }
        return returnList;
    }

    public boolean couldBeMoreResults() {
        return !noMoreHitsOnCurrentQuery;
    }

    public void lockPaginationForCurrentQuery() {
        noMoreHitsOnCurrentQuery = true;
    }

    public boolean isCacheResult() {
        return isCacheResult;
    }

    public void setAsCacheResult(boolean asCacheResult) {
        isCacheResult = asCacheResult;
    }

    @Override
    public boolean shouldBeEnabledForQuery(final String currentQuery) {
        // Corporate search is enabled for every query, including an empty one.
        return true;
    }

}
