/*
 * Builds the SearchConfig for each way the search screen is opened: favorites picking, the T9
 * dialer, a plain search field, and the three search tabs. Only the dialer config turns T9 on; the
 * others are text searches. Tab configs take their title, hint and source from the same index
 * mapping: 0 is the corporate catalogue, 2 is the 1881 source, and 1 or any other index falls back
 * to local contacts.
 */
package com.talrimex.mbedriftsnett.activity.search;

import android.content.Context;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;

/**
 * Build SearchConfig for different search types.
 */
public class SearchConfigFactory {

    /**
     * Favorites picking has no hint and no starting text; the caller's lookup type decides which
     * request code the launch uses.
     */
    public static SearchConfig createFavoritesConfig(Context context, LookupType lookupType) {
        SearchConfig favSearchConfig = new SearchConfig();
        favSearchConfig.title = context.getString(R.string.call_transfer_favorites);
        favSearchConfig.isT9Search = false;
        favSearchConfig.inputHint = "";
        favSearchConfig.inputQuery = "";
        favSearchConfig.source = SearchSource.FAVORITES;
        favSearchConfig.lookupType = lookupType;
        return favSearchConfig;
    }

    /**
     * Searches the dialer database with T9 input and a NORMAL lookup, so launchWithSearchField
     * starts it without a request code.
     */
    public static SearchConfig createDialerDefault(Context context) {
        SearchConfig dialerDefaultConfig = new SearchConfig();
        dialerDefaultConfig.title = context.getString(R.string.tab_dialer);
        dialerDefaultConfig.isT9Search = true;
        dialerDefaultConfig.inputHint = "";
        dialerDefaultConfig.inputQuery = "";
        dialerDefaultConfig.source = SearchSource.DIALER_DATABASE;
        dialerDefaultConfig.lookupType = LookupType.NORMAL;
        return dialerDefaultConfig;
    }

    /**
     * A null initial query becomes "", but a null hint is stored as given; the title is left null.
     */
    public static SearchConfig createSearchFieldConfig(LookupType lookupType, String searchHint, String initialQuery, SearchSource source) {
        SearchConfig searchFieldConfig = new SearchConfig();
        searchFieldConfig.title = null;
        searchFieldConfig.isT9Search = false;
        searchFieldConfig.inputHint = searchHint;
        searchFieldConfig.inputQuery = initialQuery == null ? "" : initialQuery;
        searchFieldConfig.source = source;
        searchFieldConfig.lookupType = lookupType;
        return searchFieldConfig;
    }

    /**
     * Unlike createSearchFieldConfig, the query is stored unchanged here, so it can be null.
     */
    public static SearchConfig createForSearchTab(Context context, int selectedTabIndex, String query) {
        SearchConfig searchFromOptionsConfig = new SearchConfig();
        searchFromOptionsConfig.title = getTitleForTabIndex(context, selectedTabIndex);
        searchFromOptionsConfig.isT9Search = false;
        searchFromOptionsConfig.inputHint = getSearchHintForTabIndex(context, selectedTabIndex);
        searchFromOptionsConfig.inputQuery = query;
        searchFromOptionsConfig.source = getSearchSourceForTabIndex(selectedTabIndex);
        searchFromOptionsConfig.lookupType = LookupType.NORMAL;

        return searchFromOptionsConfig;
    }

    /**
     * Index 5, for example, matches no case and falls through to default, giving the contacts
     * title, the same as index 1.
     */
    private static String getTitleForTabIndex(Context context, int selectedTabIndex) {
        String title;
        switch (selectedTabIndex) {
            case 0:
                title = context.getString(R.string.search_tab_title_corporate);
                break;
            case 2:
                title = context.getString(R.string.search_tab_title_opplysningen);
                break;
            case 1:
            default:
                title = context.getString(R.string.search_tab_title_contacts);
                break;
        }
        return title;
    }

    public static String getSearchHintForTabIndex(Context context, int selectedTabIndex) {
        String hint;
        switch (selectedTabIndex) {
            case 0:
                hint = context.getString(R.string.search_tab_hint_corporate);
                break;
            case 2:
                hint = context.getString(R.string.search_tab_hint_opplysningen);
                break;
            case 1:
            default:
                hint = context.getString(R.string.search_tab_hint_contacts);
                break;
        }
        return hint;
    }

    /**
     * Uses the same index cases as the title and hint mappings, so a tab's source matches its
     * wording.
     */
    private static SearchSource getSearchSourceForTabIndex(int selectedTabIndex) {
        SearchSource source;
        switch (selectedTabIndex) {
            case 0:
                source = SearchSource.CORPORATE_CATALOGUE;
                break;
            case 2:
                source = SearchSource.OPPLYSNINGEN_1881;
                break;
            case 1:
            default:
                source = SearchSource.LOCAL_CONTACTS;
                break;
        }
        return source;
    }
}
