/*
 * Search controller that is enabled only when SourceSearchFacade finds the query long enough for
 * the OPPLYSNINGEN_1881 source, and that returns null rather than a maximum status lifetime.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import android.content.Context;

import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchFacade;

public class WhoisController extends Controller {
    public WhoisController(Context context) {
        super(context);
    }

    @Override
    public boolean shouldBeEnabledForQuery(String query) {
        return SourceSearchFacade.enoughCharactersToSearch(query, SearchSource.OPPLYSNINGEN_1881);
    }

    @Override
    protected Long getMaxStatusLifetimeMillis() {
        return null;
    }
}
