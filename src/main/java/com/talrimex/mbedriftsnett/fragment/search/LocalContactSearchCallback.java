/*
 * Receives local contact search results or errors from ContactSearchModel on the main thread.
 */
package com.talrimex.mbedriftsnett.fragment.search;

import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;

import java.util.List;

public interface LocalContactSearchCallback {
    void onLocalContactsResultSuccess(List<EntryItemDisplayable> localContacts);

    void onLocalContactResultError(Exception e);
}
