/*
 * Puts the two search services behind one paging interface for a fixed source. The corporate
 * catalogue is paged by number until an empty page comes back, while the other source returns a
 * single result set and so counts as one page. lastLoadedPage and didLoadLastPage hold the paging
 * state. Call reset before reusing the facade for a fresh first page, because loadFirstPage just
 * asks for the page after the last one loaded.
 */
package com.talrimex.mbedriftsnett.activity.search.source;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.domain.SearchResult;
import com.talrimex.mbedriftsnett.domain.marshalling.NumberEntryMarshaller;
import com.talrimex.mbedriftsnett.service.search.CorporateSearchService;
import com.talrimex.mbedriftsnett.service.search.WhoisSearchService;

import java.util.List;

public class SourceSearchFacade {

  /**
   * Minimum query length for the 1881 source; the other sources have no minimum.
   */
  private static final int MIN_CHARS_WHOIS_SEARCH = 2;

  private final SearchSource searchSource;

  private CorporateSearchService corporateSearchService;
  private WhoisSearchService whoisSearchService;

  private int lastLoadedPage;
  private boolean didLoadLastPage;

  public SourceSearchFacade(Context context, SearchSource searchSource) {
    this.searchSource = searchSource;
    createSearchServices(context);
  }

  private void createSearchServices(Context context) {
    whoisSearchService = new WhoisSearchService(context);
    corporateSearchService = new CorporateSearchService(context);
  }

  public boolean hasMorePages() {
    if (searchSource == SearchSource.CORPORATE_CATALOGUE) {
      // Corporate paging ends after a page that comes back without entries.
      return !didLoadLastPage;
    } else if (searchSource == SearchSource.OPPLYSNINGEN_1881) {
      // 1881 returns everything in one call, so a load counts as pending only before the first
      // one, while the counter is still 0.
      return lastLoadedPage == 0;
    }

    return false;
  }

  public List<EntryItemDisplayable> loadFirstPage(String inputQuery) throws RequestExecutorException {
    // The page index follows lastLoadedPage, so without a reset a second call asks for page 2
    // rather than page 1.
    return fetchEntries(inputQuery, getNextPageIndex());
  }

  public void reset() {
    lastLoadedPage = 0;
    didLoadLastPage = false;
  }

  public List<EntryItemDisplayable> loadNextPage(String inputQuery) throws RequestExecutorException {
    return fetchEntries(inputQuery, getNextPageIndex());
  }

  private int getNextPageIndex() {
    return lastLoadedPage + 1;
  }

  private List<EntryItemDisplayable> fetchEntries(String inputQuery, int nextPageIndex) throws RequestExecutorException {
    SearchResult searchResult;

    if (searchSource == SearchSource.CORPORATE_CATALOGUE) {
      searchResult = corporateSearchService.search(inputQuery, nextPageIndex);
      // The page the server reports becomes the counter. For example, a request for page 3
      // answered as page 3 makes the next request page 4.
      lastLoadedPage = searchResult.page;
    } else {
      searchResult = whoisSearchService.search(inputQuery);
      // This service takes only the query. The counter is set to 1 so that hasMorePages then
      // reports no more pages.
      lastLoadedPage = 1;
    }

    // A null or empty entries list ends corporate paging.
    didLoadLastPage = searchResult.entries == null || searchResult.entries.isEmpty();

    return NumberEntryMarshaller.toDisplayableEntries(searchResult.entries);
  }

  public boolean enoughCharactersToSearch(String inputQuery) {
    return enoughCharactersToSearch(inputQuery, searchSource);
  }

  public static boolean enoughCharactersToSearch(String inputQuery, SearchSource searchSource) {
    return getQueryLength(inputQuery) >= getMinQueryCharacters(searchSource);
  }

  private static int getQueryLength(String inputQuery) {
    // Both null and "" count as length 0, so they pass whenever the minimum is 0.
    return TextUtils.isEmpty(inputQuery) ? 0 : inputQuery.length();
  }

  public static int getMinQueryCharacters(SearchSource searchSource) {
    // For example, the query "a" has length 1: for 1881 that is below 2 and too short, while for
    // the corporate catalogue 1 ≥ 0 allows the search.
    return searchSource == SearchSource.OPPLYSNINGEN_1881 ? MIN_CHARS_WHOIS_SEARCH : 0;
  }
}
