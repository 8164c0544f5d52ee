/*
 * Search controller for local device contacts. It is enabled once SourceSearchFacade reports
 * enough characters for the LOCAL_CONTACTS source, searches on every query change, and treats its
 * stored results as stale after one minute.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;

import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchFacade;

import java.util.concurrent.TimeUnit;

public class ContactsController extends Controller {

    /**
     * 60,000 ms; Controller.needsStatusRefresh compares the time elapsed since setEntries against
     * this.
     */
    private static final long LOCAL_CONTACTS_STATUS_LIFETIME = TimeUnit.MINUTES.toMillis(1);

    public ContactsController(final Context context) {
        super(context);
    }

    @Override
    public boolean shouldBeEnabledForQuery(final String currentQuery) {
        return SourceSearchFacade.enoughCharactersToSearch(currentQuery, SearchSource.LOCAL_CONTACTS);
    }

    @Override
    protected Long getMaxStatusLifetimeMillis() {
        return LOCAL_CONTACTS_STATUS_LIFETIME;
    }

    @Override
    public boolean shouldSearchOnQueryChange(final String query) {
        return true;
    }
}
