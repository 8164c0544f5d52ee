/*
 * Pairs a list of displayable entries with the query that produced them, so a caller can reuse the
 * list when the same query comes back.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;

import java.util.List;

/**
 * Holds cache from last search
 */
class SearchCache {

	private final List<EntryItemDisplayable> entries;
	private final String query;

	public SearchCache(List<EntryItemDisplayable> entries, String query) {
		this.entries = entries;
		this.query = query;
	}

	/**
	 * Null matches only null; otherwise the match is exact and case-sensitive, so "Ola" does not
	 * match "ola".
	 */
	public boolean matchesQuery(String queryToMatch) {
		if (queryToMatch == null) {
			return query == null;
		} else {
			return query != null && query.equals(queryToMatch);
		}
	}

	public List<EntryItemDisplayable> getEntries() {
		return entries;
	}
}
