/*
 * Base for one search source: it holds the last result list, together with the query it was made
 * for and the time it was stored. Subclasses say when the source is enabled and how long results
 * stay fresh. The base uses these to decide whether activation needs a new search and whether a
 * status refresh is due. Changing the query through setCurrentQuery drops the stored results.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;

import java.util.List;

public abstract class Controller {

    private Long cacheTime;
    private SearchCache cache;
    /**
     * Starts as the empty string, so a first setCurrentQuery("") does not count as a change.
     */
    private String currentQuery = "";
    private Context context;

    Controller(Context context) {
        this.context = context;
    }

    public boolean shouldSearchOnActivation(String currentQuery) {
        // A search is needed only when the source is enabled and there are no stored results made
        // for this exact query.
        return shouldBeEnabledForQuery(currentQuery) && (cache == null || !cache.matchesQuery(currentQuery));
    }

    public void setEntries(List<EntryItemDisplayable> entryItemDisplayables, String queryWhenSearchInitiated) {
        cache = new SearchCache(entryItemDisplayables, queryWhenSearchInitiated);
        cacheTime = System.currentTimeMillis();
    }

    public List<EntryItemDisplayable> getEntries() {
        return cache != null ? cache.getEntries() : null;
    }

    public void setCurrentQuery(final String currentQuery) {
        // A null stored query always counts as a change; setting the same query again keeps the
        // cache.
        if (this.currentQuery == null || !this.currentQuery.equals(currentQuery)) {
            onQueryChanged(currentQuery);
        }
        this.currentQuery = currentQuery;
    }

    void onQueryChanged(final String newQuery) {
        cache = null;
    }

    public boolean needsStatusRefresh() {
        final Long lifetimeMillis = getMaxStatusLifetimeMillis();
        // A null lifetime means results never need a refresh.
        if (lifetimeMillis == null) {
            return false;
        }
        // With no stored time the start is taken as 0, so the elapsed time is huge and a refresh
        // is due. With a lifetime of 60000 and results stored at t, a check at t+61000 gives 61000
        // > 60000, which is true.
        final long timeDiff = System.currentTimeMillis() - (cacheTime != null ? cacheTime : 0);
        return timeDiff > lifetimeMillis;
    }

    public boolean shouldSearchOnQueryChange(final String query) {
        return false;
    }

    protected abstract boolean shouldBeEnabledForQuery(String currentQuery);

    protected abstract Long getMaxStatusLifetimeMillis();
}
