/*
 * One page of search results: paging counters plus the matching NumberEntry list.
 */
package com.talrimex.mbedriftsnett.domain;

import java.util.List;

public class SearchResult {
	public int startIndex;
	public int returnedCount;
	public int totalCount;
	public int pageSize;
	public int page;
	public List<NumberEntry> entries;
}
