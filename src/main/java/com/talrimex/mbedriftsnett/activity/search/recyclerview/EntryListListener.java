/*
 * Receives taps from search result rows: an entry together with its row holder, which may be null,
 * or an already built Action to run.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview;

import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;

public interface EntryListListener {
    void onEntryItemClicked(EntryViewHolder holder, EntryItemDisplayable item);

    void onEntryActionClicked(Action action);
}
