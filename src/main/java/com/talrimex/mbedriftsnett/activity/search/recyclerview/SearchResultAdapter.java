/*
 * Feeds a RecyclerView with search results laid out as up to five sections in fixed order: a
 * no-hits row, a row acting on the typed number, the entry rows, then rows that open a search in
 * the corporate catalogue and in the 1881 directory. Row positions and types are not stored but
 * recomputed from entryItems, query, lookupType and isT9Search on every call. Changes made through
 * the setters appear only after a later notify, such as the one in setEntries. Clicks go out
 * through EntryListListener or launch SourceSearchActivity.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.ActionItemEntry;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.ActionItemViewHolder;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EmptyItemViewHolder;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.SimpleItemViewHolder;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchActivity;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchFacade;
import com.talrimex.mbedriftsnett.activity.search.transition.TransitionPair;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.adapter.support.CallTransfer;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids, also used as keys for getCountBeforeType; their numeric order matches the
     * order of the sections in the list.
     */
    private static final int TYPE_NO_HITS_ITEM = 1;
    private static final int TYPE_ACTION_ITEM = 2;
    private static final int TYPE_ENTRY_ITEM = 3;
    private static final int TYPE_SEARCH_CORPORATE_ITEM = 4;
    private static final int TYPE_SEARCH_1881_ITEM = 5;

    /**
     * Handed to every view holder this adapter creates.
     */
    private final View leftAdjustmentView;
    /**
     * Built once from the activity and SMS permission manager, then shared by all entry rows and
     * the action row.
     */
    private final CallTransfer callTransfer;
    private final EntryListListener itemListener;
    private final Activity activity;
    /**
     * False until setEntries first runs; while false the no-hits and source-search rows stay
     * hidden, so a list that has not loaded does not report zero hits.
     */
    private boolean itemsInitiated;
    private List<EntryItemDisplayable> entryItems;
    private String query;
    private LookupType lookupType;
    private boolean isT9Search;

    public SearchResultAdapter(Activity activity, EntryListListener itemListener, View leftAdjustmentView, SendSMSPermissionManager smsPermissionManager) {
        this.activity = activity;
        this.itemListener = itemListener;
        this.leftAdjustmentView = leftAdjustmentView;
        this.callTransfer = new CallTransfer(activity, smsPermissionManager);
    }

    /**
     * Marks the list as loaded and redraws every row; the list is kept by reference, and a null
     * list counts as zero entries, which then shows the no-hits row.
     */
    public void setEntries(List<EntryItemDisplayable> entryItems) {
        itemsInitiated = true;
        this.entryItems = entryItems;
        notifyDataSetChanged();
    }

    /**
     * Tests sections in list order. Example with three entries and no action row: positions 0 to 2
     * are entries, 3 is the corporate row and 4 the 1881 row. The last two are matched by offset
     * alone, without checking their visibility flags.
     */
    @Override
    public int getItemViewType(int position) {
        if (isNoHitsItemPosition(position)) {
            return TYPE_NO_HITS_ITEM;
        } else if (isActionItemPosition(position)) {
            return TYPE_ACTION_ITEM;
        } else if (isEntryItemPosition(position)) {
            return TYPE_ENTRY_ITEM;
        } else if (position == getCountBeforeType(TYPE_SEARCH_CORPORATE_ITEM)) {
            return TYPE_SEARCH_CORPORATE_ITEM;
        } else if (position == getCountBeforeType(TYPE_SEARCH_1881_ITEM)) {
            return TYPE_SEARCH_1881_ITEM;
        } else {
            throw new IllegalStateException("Implementation failure! Check item count and view type logic.");
        }
    }

    private boolean isNoHitsItemPosition(int position) {
        return position == getCountBeforeType(TYPE_NO_HITS_ITEM) && shouldShowNoHitsItem();
    }

    /**
     * True only after loading and only when there are no entries.
     */
    private boolean shouldShowNoHitsItem() {
        return itemsInitiated && getEntryItemCount() < 1;
    }

    private boolean isActionItemPosition(int position) {
        return position == getCountBeforeType(TYPE_ACTION_ITEM) && shouldShowActionItem();
    }

    /**
     * Hidden for T9 searches of the NORMAL lookup type. Otherwise shown when the query parses to a
     * number with a non-empty actual number, unless there is exactly one hit with that same actual
     * number. Example: if the query's actual number is 22334455, one hit holding 22334455 gives
     * false, while two hits or one hit with another number give true.
     */
    private boolean shouldShowActionItem() {
        if (isT9Search && lookupType == LookupType.NORMAL) {
            return false;
        }
        // parse may yield null; isValidPhoneNumber treats that as invalid.
        PhoneNumber searchedNumber = PhoneNumber.parse(query);
        if (isValidPhoneNumber(searchedNumber)) {
            if (getEntryItemCount() == 1) {
                PhoneNumber singleHitNumber = entryItems.get(0).getPhoneNumber();
                if (isValidPhoneNumber(singleHitNumber)) {
                    return !searchedNumber.getActualNumber().equals(singleHitNumber.getActualNumber());
                }
            }
            return true;
        }
        return false;
    }

    private boolean isValidPhoneNumber(PhoneNumber number) {
        return number != null && !TextUtils.isEmpty(number.getActualNumber());
    }

    /**
     * Half-open range: with entries starting at 2 and three entries, positions 2, 3 and 4 match.
     */
    private boolean isEntryItemPosition(int position) {
        int firstEntryIndex = getCountBeforeType(TYPE_ENTRY_ITEM);
        int lastEntryIndex = firstEntryIndex + getEntryItemCount();
        return position >= firstEntryIndex && position < lastEntryIndex;
    }

    /**
     * Returns the position where a section starts, built recursively by adding the sizes of all
     * earlier sections. Example: with the no-hits and action rows both shown, the first three
     * types start at 0, 1 and 2; with zero entries the corporate row is at 2 and the 1881 row at
     * 3. Each call re-evaluates shouldShowActionItem and so parses the query again. Unknown types
     * give 0.
     */
    private int getCountBeforeType(int type) {
        switch (type) {
            case TYPE_NO_HITS_ITEM:
                return 0;
            case TYPE_ACTION_ITEM:
                return getCountBeforeType(TYPE_NO_HITS_ITEM) + (shouldShowNoHitsItem() ? 1 : 0);
            case TYPE_ENTRY_ITEM:
                return getCountBeforeType(TYPE_ACTION_ITEM) + (shouldShowActionItem() ? 1 : 0);
            case TYPE_SEARCH_CORPORATE_ITEM:
                return getCountBeforeType(TYPE_ENTRY_ITEM) + getEntryItemCount();
            case TYPE_SEARCH_1881_ITEM:
                // Assumes the corporate row takes exactly one slot.
                return getCountBeforeType(TYPE_SEARCH_CORPORATE_ITEM) + 1;
        }
        return 0;
    }

    /**
     * Every type except entries uses the simple icon layout; an unknown type throws, just as in
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater viewInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_NO_HITS_ITEM) {
            View noHitItemView = viewInflater.inflate(R.layout.simple_icon_list_item, parent, false);
            return new EmptyItemViewHolder(noHitItemView, leftAdjustmentView);
        } else if (viewType == TYPE_ENTRY_ITEM) {
            View entryItemView = viewInflater.inflate(R.layout.list_item, parent, false);
            return new EntryViewHolder(entryItemView, itemListener, leftAdjustmentView, callTransfer);
        } else if (viewType == TYPE_ACTION_ITEM) {
            View actionItemView = viewInflater.inflate(R.layout.simple_icon_list_item, parent, false);
            return new ActionItemViewHolder(actionItemView, leftAdjustmentView, lookupType);
        } else if (viewType == TYPE_SEARCH_1881_ITEM) {
            View search1881ItemView = viewInflater.inflate(R.layout.simple_icon_list_item, parent, false);
            return new Search1881ItemViewHolder(search1881ItemView);
        } else if (viewType == TYPE_SEARCH_CORPORATE_ITEM) {
            View searchCorpotateItemView = viewInflater.inflate(R.layout.simple_icon_list_item, parent, false);
            return new SearchCorporateItemViewHolder(searchCorpotateItemView);
        } else {
            throw new IllegalStateException("Implementation failure! Check item count and view type logic.");
        }
    }

    /**
     * Binds by holder class rather than by view type. Source-search holders get their icon, title
     * and click handler in their constructors and read query and lookupType when clicked.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EmptyItemViewHolder) {
            EmptyItemViewHolder noHitsHolder = (EmptyItemViewHolder) viewHolder;
            // The no-hits row always names the dialer database as its source.
            noHitsHolder.bindSource(SearchSource.DIALER_DATABASE, query);
        }

        if (viewHolder instanceof EntryViewHolder) {
            EntryViewHolder entryItemHolder = (EntryViewHolder) viewHolder;
            // Converts the adapter position to an index in entryItems, e.g. position 3 with one
            // leading action row gives index 2.
            int index = position - getCountBeforeType(TYPE_ENTRY_ITEM);
            final EntryItemDisplayable entryItem = entryItems.get(index);
            // Runs after a favourite toggle: rereads from FavoritesDatabase whether this entry is
            // now a favourite and copies that state to every listed entry with the same number.
            // Entries without a number are left alone.
            Command favoritesChangedCommand = new Command() {
                @Override
                public void execute() throws PermissionException {
                    FavoritesDatabase favoritesDatabase = new FavoritesDatabase(viewHolder.itemView.getContext());
                    boolean isFavorite = favoritesDatabase.findFavorite(entryItem) != null;

                    PhoneNumber number = entryItem.getPhoneNumber();
                    if (number != null) {
                        favoriteItemWithNumberChanged(number, isFavorite);
                    }
                }
            };
            entryItemHolder.bindEntry(entryItem, query, lookupType, isT9Search, favoritesChangedCommand);
            // Called after bindEntry on every bind, so search rows always end up with the status
            // container hidden.
            entryItemHolder.hideStatusViewContainer();
        }

        if (viewHolder instanceof ActionItemViewHolder) {
            ActionItemViewHolder actionItemViewHolder = (ActionItemViewHolder) viewHolder;
            // The listener reads query and lookupType at click time, and does nothing when there
            // is no itemListener. FAVORITE lookups pass a new FavoriteEntry holding only the full
            // number to onEntryItemClicked with no holder; other lookups turn the number into an
            // Action through EntryViewHolder.
            actionItemViewHolder.bindActionItem(query, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        ActionItemEntry actionItemEntry = new ActionItemEntry(null, PhoneNumber.parse(query));
                        if (lookupType == LookupType.FAVORITE) {
                            String phoneFullNumber = actionItemEntry.getPhoneNumber().getFullNumber();
                            FavoriteEntry favoriteEntry = new FavoriteEntry(null, phoneFullNumber, null);
                            itemListener.onEntryItemClicked(null, favoriteEntry);
                        } else {
                            Action action = EntryViewHolder.createActionForLookupType(
                                    v.getContext(), actionItemEntry, lookupType, callTransfer, null);
                            itemListener.onEntryActionClicked(action);
                        }
                    }
                }
            });
        }
    }

    /**
     * Row that opens the 1881 directory search; the title set here is also what the click handler
     * reads back from titleView.
     */
    class Search1881ItemViewHolder extends SourceSearchItemViewHolder {
        public Search1881ItemViewHolder(View itemView) {
            super(itemView, SearchSource.OPPLYSNINGEN_1881);
            setIconResource(R.drawable.ic_opplysningen1881_logo_24dp);
            setTitle(activity.getString(R.string.source_search_opplysningen_item_title));
        }
    }

    /**
     * Corporate catalogue counterpart of the 1881 row.
     */
    class SearchCorporateItemViewHolder extends SourceSearchItemViewHolder {
        public SearchCorporateItemViewHolder(View itemView) {
            super(itemView, SearchSource.CORPORATE_CATALOGUE);
            setIconResource(R.drawable.ic_corporate_blue_24dp);
            setTitle(activity.getString(R.string.source_search_corporate_item_title));
        }
    }

    /**
     * Inner rather than static because it reads activity, leftAdjustmentView, lookupType,
     * isT9Search and the query from the adapter. On click it builds a SearchConfig for its source
     * and opens SourceSearchActivity.
     */
    class SourceSearchItemViewHolder extends SimpleItemViewHolder {
        public SourceSearchItemViewHolder(View itemView, final SearchSource searchSource) {
            super(itemView, leftAdjustmentView);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row title goes into the config; the toolbar title is then replaced per
                    // source below.
                    String title = titleView.getText().toString();
                    SearchConfig toolbarConfig = SearchConfigFactory.createSearchFieldConfig(
                            lookupType, title, getQuery(), searchSource);
                    // Copies the T9 flag as it stands at click time.
                    toolbarConfig.isT9Search = isT9Search;

                    if (searchSource == SearchSource.CORPORATE_CATALOGUE) {
                        toolbarConfig.title = v.getResources().getString(R.string.source_search_corporate_toolbar_title);
                    } else if (searchSource == SearchSource.OPPLYSNINGEN_1881) {
                        toolbarConfig.title = v.getResources().getString(R.string.source_search_opplysningen_toolbar_title);
                    }

                    List<TransitionPair> transitionPairs = createTransitionPairs();
                    SourceSearchActivity.launchWithSearchConfig(activity, toolbarConfig, transitionPairs);
                }
            });
        }

        /**
         * Pairs titleView with the search toolbar text transition name for the launch of the next
         * screen.
         */
        private List<TransitionPair> createTransitionPairs() {
            List<TransitionPair> transitionPairs = new ArrayList<>();
            transitionPairs.add(new TransitionPair(titleView, activity.getResources().getString(R.string.search_toolbar_search_text_transition_name)));
            return transitionPairs;
        }
    }

    /**
     * Walks the whole list because several entries can carry the same number; each match gets the
     * new flag and its row redrawn.
     */
    private void favoriteItemWithNumberChanged(@NonNull PhoneNumber changedNumber, boolean isFavorite) {
        for (EntryItemDisplayable entryItem : entryItems) {
            if (entryItem.getPhoneNumber() != null && actualNumberEquals(changedNumber, entryItem.getPhoneNumber())) {
                entryItem.setFavorite(isFavorite);
                int adapterPosition = getAdapterPosition(entryItem);
                notifyItemChanged(adapterPosition);
            }
        }
    }

    /**
     * Row equals the start of the entry section plus the item's indexOf index, e.g. start 1 and
     * index 2 gives row 3. indexOf uses equals, so it finds the first equal item.
     */
    private int getAdapterPosition(EntryItemDisplayable entryItemDisplayable) {
        int entryItemTypeBaseIndex = getCountBeforeType(TYPE_ENTRY_ITEM);
        int indexInEntryList = entryItems.indexOf(entryItemDisplayable);
        return entryItemTypeBaseIndex + indexInEntryList;
    }

    /**
     * Matching uses the actual number strings alone.
     */
    private boolean actualNumberEquals(@NonNull PhoneNumber changedNumber, @NonNull PhoneNumber itemNumber) {
        return changedNumber.getActualNumber().equals(itemNumber.getActualNumber());
    }

    /**
     * Before setEntries this is 1 when the action row shows and 0 otherwise, since the no-hits and
     * source rows wait for itemsInitiated. Example: zero entries after loading, a valid number
     * query, not T9: 2 + 0 + 2 = 4.
     */
    @Override
    public int getItemCount() {
        return getCountBeforeType(TYPE_ENTRY_ITEM) + getEntryItemCount() + getSearchSourceItemCount();
    }

    private int getEntryItemCount() {
        return entryItems != null ? entryItems.size() : 0;
    }

    /**
     * Counts 0 to 2 rows; getItemViewType places them right after the entries, corporate first.
     */
    private int getSearchSourceItemCount() {
        int count = 0;
        if (shouldShowCorporateSearchItem()) {
            count++;
        }
        if (shouldShowOpplysningenSearchItem()) {
            count++;
        }
        return count;
    }

    /**
     * Outside T9 mode it shows whenever the list is loaded; in T9 mode only once
     * SourceSearchFacade.enoughCharactersToSearch accepts the query for the corporate catalogue.
     */
    private boolean shouldShowCorporateSearchItem() {
        return itemsInitiated && (!isT9Search || SourceSearchFacade.enoughCharactersToSearch(getQuery(), SearchSource.CORPORATE_CATALOGUE));
    }

    /**
     * Same rule, checked against the 1881 source.
     */
    private boolean shouldShowOpplysningenSearchItem() {
        return itemsInitiated && (!isT9Search || SourceSearchFacade.enoughCharactersToSearch(getQuery(), SearchSource.OPPLYSNINGEN_1881));
    }

    public String getQuery() {
        return query;
    }

    /**
     * The setters below do not notify the RecyclerView; new values take effect when rows are next
     * counted or bound, e.g. after setEntries.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setLookupType(LookupType lookupType) {
        this.lookupType = lookupType;
    }

    public void setT9Search(boolean t9Search) {
        this.isT9Search = t9Search;
    }
}
