/*
 * Drives a RecyclerView of search results for one search source, laid out as an optional "no hits"
 * row at the top, then one row per entry, then an optional "loading" row at the bottom. Row
 * positions and view types are computed from the entry count and two visibility flags held by
 * VisibilityController. The sourceInit set separates a source that has not yet delivered results
 * from one that delivered an empty list, which decides whether "no hits" or "loading" shows.
 * Entries arrive through setEntryItems or addEntryItems, and LoadContactImageTask later fills in
 * contact pictures and replaces the list. updateSearchConfig must be called before rows are bound,
 * because binding reads searchConfig.
 */
package com.talrimex.mbedriftsnett.activity.search.source;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.search.SearchConfig;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EmptyItemViewHolder;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.CallTransfer;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourceSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types in the order their rows appear; the numeric values are only used as keys and have
     * no ordering meaning.
     */
    private static final int TYPE_NO_HITS_ITEM = 1;
    private static final int TYPE_RESULT_ITEM = 2;
    private static final int TYPE_LOADING_ITEM = 3;

    private final EntryListListener listListener;
    private final View toolbarTitleView;
    private final CallTransfer callTransfer;

    /**
     * Set only by updateSearchConfig; onBindViewHolder and updateNoHitsItem dereference it, so it
     * must be non-null before any row is bound.
     */
    private SearchConfig searchConfig;

    private List<EntryItemDisplayable> entryItems;
    /**
     * Sources that have delivered a list at least once, even an empty one, which lets "no hits"
     * show only after a real empty answer.
     */
    private Set<SearchSource> sourceInit;

    /**
     * At most one picture task is kept; starting a new one cancels the previous.
     */
    private LoadContactImageTask loadContactImageTask;
    private VisibilityController visibility;

    public SourceSearchListAdapter(Activity activity,
                                   EntryListListener listListener,
                                   View toolbarTitleView,
                                   SendSMSPermissionManager sendSMSPermissionManager) {
        this.listListener = listListener;
        this.sourceInit = new HashSet<>();
        this.toolbarTitleView = toolbarTitleView;
        this.callTransfer = new CallTransfer(activity, sendSMSPermissionManager);
        this.entryItems = new ArrayList<>();
        this.visibility = new VisibilityController();
    }

    /**
     * Marks the source as answered, replaces the whole list and refreshes everything; it does not
     * recompute row visibility, which happens in updateSearchConfig or setLoadingItemVisible.
     */
    public void setEntryItems(List<EntryItemDisplayable> entryItems, SearchSource source) {
        initSource(source);

        // Clearing and refilling keeps the same list object that getEntryItems hands out.
        this.entryItems.clear();
        if (entryItems != null) {
            this.entryItems.addAll(entryItems);
        }

        notifyDataSetChanged();
    }

    public void initSource(SearchSource source) {
        if (source != null) {
            sourceInit.add(source);
        }
    }

    /**
     * Appends only entries not already present, using equals, and reports the inserts as a range
     * so existing rows keep their state.
     */
    void addEntryItems(List<EntryItemDisplayable> entryItems, SearchSource source) {
        // With no existing entries there is nothing to preserve, so a full refresh is used.
        if (this.entryItems.isEmpty()) {
            if (entryItems != null) {
                this.entryItems.addAll(entryItems);
            }
            notifyDataSetChanged();
        } else {
            if (entryItems != null) {
                int initialSize = this.entryItems.size();
                int insertCount = 0;
                for (EntryItemDisplayable entryItem : entryItems) {
                    // Example: existing [A, B] and incoming [B, C] append only C, giving
                    // insertCount 1 and a range insert at position 2 with count 1.
                    if (!this.entryItems.contains(entryItem)) {
                        this.entryItems.add(entryItem);
                        insertCount++;
                    }
                    // Once the first new entry takes list index initialSize, where the loading row
                    // sat, that position is refreshed while the loading row remains shown.
                    if (insertCount == 1 && shouldShowLoadingItem(source)) {
                        notifyItemChanged(initialSize);
                    }
                }
                if (insertCount > 0) {
                    notifyItemRangeInserted(initialSize, insertCount);
                }
            }
        }
    }

    public List<EntryItemDisplayable> getEntryItems() {
        return entryItems;
    }

    public void clearEntries() {
        entryItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The source then counts as not yet answered, so "no hits" is suppressed and the loading row
     * may show again.
     */
    public void removeFromInitSourceSet(SearchSource source) {
        sourceInit.remove(source);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_NO_HITS_ITEM) {
            View view = inflater.inflate(R.layout.simple_icon_list_item, parent, false);
            return new EmptyItemViewHolder(view, toolbarTitleView);
        }
        if (viewType == TYPE_RESULT_ITEM) {
            View view = inflater.inflate(R.layout.list_item, parent, false);
            return new EntryViewHolder(view, listListener, toolbarTitleView, callTransfer);
        }

        View view = inflater.inflate(R.layout.loading_list_item, parent, false);
        return new LoadingItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured so the favorite command can open the favorites database later.
        final Context context = holder.itemView.getContext();

        if (holder instanceof EmptyItemViewHolder) {
            ((EmptyItemViewHolder) holder).bindSource(searchConfig.source, searchConfig.inputQuery);
        }
        if (holder instanceof EntryViewHolder) {
            // Adapter positions include the no-hits row, so the offset is removed before indexing
            // entryItems.
            final EntryItemDisplayable entryItem = entryItems.get(getEntryArrayListPosition(
                    position));
            EntryViewHolder entryViewHolder = (EntryViewHolder) holder;

            // When run, it reads the entry's current favorite state from the database and copies
            // it to every entry with the same number.
            Command favoriteCommand = new Command() {
                @Override
                public void execute() throws PermissionException {
                    FavoritesDatabase database = new FavoritesDatabase(context);
                    boolean isFavorite = database.findFavorite(entryItem) != null;
                    if (entryItem.getPhoneNumber() != null) {
                        favoriteItemWithNumberChanged(entryItem.getPhoneNumber(), isFavorite);
                    }
                }
            };
            entryViewHolder.bindEntry(entryItem,
                                      null,
                                      searchConfig.lookupType,
                                      searchConfig.isT9Search,
                                      favoriteCommand);
        }
    }

    /**
     * Example: with the no-hits row visible, adapter position 1 maps to list index 0.
     */
    private int getEntryArrayListPosition(int position) {
        return position - getCountBeforeType(TYPE_RESULT_ITEM);
    }

    /**
     * Matches on the actual number, so each row for the same number gets the same favorite flag
     * and is redrawn.
     */
    private void favoriteItemWithNumberChanged(@NonNull PhoneNumber phoneNumber, boolean isFavorite) {
        for (EntryItemDisplayable e: entryItems) {
            if (e.getPhoneNumber() != null) {
                if (actualNumberEquals(phoneNumber, e.getPhoneNumber())) {
                    e.setFavorite(isFavorite);
                    notifyItemChanged(getEntryAdapterPosition(e));
                }
            }
        }
    }

    private int getEntryAdapterPosition(EntryItemDisplayable entry) {
        // indexOf uses equals, so equal entries all resolve to the first match's position.
        return getCountBeforeType(TYPE_RESULT_ITEM) + entryItems.indexOf(entry);
    }

    private boolean actualNumberEquals(@NonNull PhoneNumber number, @NonNull PhoneNumber other) {
        return number.getActualNumber().equals(other.getActualNumber());
    }

    @Override
    public int getItemViewType(int position) {
        if (isItemViewType(TYPE_NO_HITS_ITEM, position)) {
            return TYPE_NO_HITS_ITEM;
        }
        if (isItemViewType(TYPE_RESULT_ITEM, position)) {
            return TYPE_RESULT_ITEM;
        }
        if (isItemViewType(TYPE_LOADING_ITEM, position)) {
            return TYPE_LOADING_ITEM;
        }

        // Only reached for positions past getItemCount.
        return 0;
    }

    /**
     * @param type The viewtype correspondingly defined {@see TYPE_NO_HITS_ITEM} &
     *             {@see TYPE_RESULT_ITEM} &
     *             {@see TYPE_LOADING_ITEM}
     */
    private boolean isItemViewType(int type, int position) {
        // typePosition is the first adapter position of this type; the position lies inside or
        // before it.
        int typePosition = getCountBeforeType(type);
        return position < (typePosition + getCountForType(type));
    }

    /**
     * Start positions build on each other: no-hits at 0, results after the no-hits row when shown,
     * loading after all results.
     */
    private int getCountBeforeType(int type) {
        switch (type) {
            case TYPE_NO_HITS_ITEM:
                return 0;
            case TYPE_RESULT_ITEM:
                return getCountBeforeType(TYPE_NO_HITS_ITEM) + (visibility.isTypeVisible(
                        TYPE_NO_HITS_ITEM) ? 1 : 0);
            case TYPE_LOADING_ITEM:
                return getCountBeforeType(TYPE_RESULT_ITEM) + getEntryItemCount();
        }

        return 0;
    }

    /**
     * Results span one row per entry; no-hits and loading are each 0 or 1 row.
     */
    private int getCountForType(int type) {
        if (type == TYPE_RESULT_ITEM) {
            return getEntryItemCount();
        }

        return visibility.isTypeVisible(type) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: no-hits hidden, 3 entries, loading shown gives 0 + 3 + 1 = 4 rows.
        return getCountBeforeType(TYPE_LOADING_ITEM) + (visibility.isTypeVisible(
                TYPE_LOADING_ITEM) ? 1 : 0);
    }

    public int getEntryItemCount() {
        return entryItems != null ? entryItems.size() : 0;
    }

    public boolean entryItemsEmpty() {
        return getEntryItemCount() <= 0;
    }

    /**
     * Setting the loading flag also recomputes the no-hits row through updateVisibility.
     */
    public void setLoadingItemVisible(boolean visible, SearchConfig searchConfig) {
        visibility.updateVisibility(TYPE_LOADING_ITEM, visible, searchConfig);
    }

    private boolean isItemsInitiated(SearchSource source) {
        return source != null && sourceInit.contains(source);
    }

    /**
     * True only after the source has delivered a list and that list left no entries.
     */
    private boolean shouldShowNoHitsItem(SearchSource source) {
        return isItemsInitiated(source) && entryItemsEmpty();
    }

    /**
     * Needs the loading flag on, and either no answer yet from the source or entries already shown
     * below which more can load; after an empty answer the no-hits row shows instead.
     */
    private boolean shouldShowLoadingItem(@Nullable SearchSource source) {
        return visibility.isTypeVisible(TYPE_LOADING_ITEM) && (!isItemsInitiated(source) ||
                                                               !entryItemsEmpty());
    }

    public void setImageUris(Context context,
                             List<EntryItemDisplayable> entryItems,
                             SearchSource source) {
        executeLoadContactImageTask(context, entryItems, source);
    }

    private void executeLoadContactImageTask(
            Context context, List<EntryItemDisplayable> entryItems, SearchSource source) {
        // Cancelling first keeps an older task from overwriting newer items when it finishes.
        cancelLoadContactImageTask();
        loadContactImageTask = new LoadContactImageTask(context, entryItems, source);
        loadContactImageTask.execute();
    }

    public void cancelLoadContactImageTask() {
        if (loadContactImageTask != null) {
            // cancel(true) also interrupts the background work; AsyncTask does not call
            // onPostExecute for a cancelled task.
            loadContactImageTask.cancel(true);
        }
    }

    public void updateSearchConfig(SearchConfig searchConfig) {
        // Must run before rows are bound, and again when the query or source changes so the
        // no-hits row is reevaluated.
        this.searchConfig = searchConfig;
        updateNoHitsItem();
    }

    private void updateNoHitsItem() {
        boolean shouldNoHitsItemBeVisible = shouldShowNoHitsItem(searchConfig.source);
        // Updating the no-hits flag also recomputes loading, which can only turn it off here since
        // shouldShowLoadingItem requires its current flag.
        visibility.updateVisibility(TYPE_NO_HITS_ITEM, shouldNoHitsItemBeVisible, searchConfig);
    }

    private class LoadingItemViewHolder extends RecyclerView.ViewHolder {
        LoadingItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            // The loading row shows a fixed progress text, so it is set once when the holder is
            // created.
            TextView loadingTextView = (TextView) view.findViewById(R.id.loading_list_item_title);
            loadingTextView.setText(R.string.source_search_progress);
        }
    }

    /**
     * Fills in contact picture URIs off the main thread, then replaces the adapter's list with the
     * result for the given source.
     */
    private class LoadContactImageTask extends AsyncTask<Void, Void, List<EntryItemDisplayable>> {
        private final Context context;
        List<EntryItemDisplayable> entryItemDisplayables = new ArrayList<>();
        private final SearchSource searchSource;

        LoadContactImageTask(Context context, List<EntryItemDisplayable> entryItemDisplayables,
                             SearchSource searchSource) {
            this.context = context;
            this.entryItemDisplayables = entryItemDisplayables;
            this.searchSource = searchSource;
        }

        @Override
        protected List<EntryItemDisplayable> doInBackground(Void... params) {
            // Runs on a background thread; the result is used only in onPostExecute.
            return ContactImageUriFetcher.populateEntryItemsWithPicture(context,
                                                                        entryItemDisplayables);
        }

        @Override
        protected void onPostExecute(List<EntryItemDisplayable> entryItemDisplayables) {
            // Runs on the main thread, marks the source answered and refreshes the whole list.
            setEntryItems(entryItemDisplayables, searchSource);
        }
    }

    /**
     * Holds on/off flags for the single-row types and turns each flag change into the matching
     * insert, remove or change notification.
     */
    private class VisibilityController {
        private Map<Integer, Boolean> types;

        VisibilityController() {
            types = new HashMap<>();
            // Only these two keys exist; the result type spans many rows and is not tracked here.
            types.put(TYPE_NO_HITS_ITEM, false);
            types.put(TYPE_LOADING_ITEM, false);
        }

        boolean isTypeVisible(int type) {
            if (!types.containsKey(type)) {
                // Unknown types are logged and treated as hidden.
                new Log().w("Type " + type + " is not added to VisibilityController!");
                return false;
            }
            return types.get(type);
        }

        /**
         * The two single-row types depend on each other, so after setting the requested one the
         * other is recomputed from the current source.
         */
        void updateVisibility(int type, boolean visible, SearchConfig searchConfig) {
            updateVisibilityForType(type, visible);
            if (type != TYPE_NO_HITS_ITEM) {
                boolean shouldShowNoHitsItem = shouldShowNoHitsItem(searchConfig.source);
                updateVisibilityForType(TYPE_NO_HITS_ITEM, shouldShowNoHitsItem);
            }
            if (type != TYPE_LOADING_ITEM) {
                boolean shouldShowNoHitsItem = shouldShowLoadingItem(searchConfig.source);
                updateVisibilityForType(TYPE_LOADING_ITEM, shouldShowNoHitsItem);
            }
        }

        private void updateVisibilityForType(int type, boolean visible) {
            if (type == TYPE_RESULT_ITEM) {
                // A multi-row type cannot be shown or hidden with a single notification.
                throw new IllegalArgumentException("Types with multiple items are not supported");
            }
            // The state before and after the change decides which notification is sent.
            boolean typeWasVisible = visibility.isTypeVisible(type);
            types.put(type, visible);
            boolean typeIsVisible = visibility.isTypeVisible(type);
            // Computed after the flag update; no-hits always starts at 0 and loading starts after
            // the entries, so neither index depends on its own flag.
            int index = getCountBeforeType(type);
            if (typeIsVisible && !typeWasVisible) {
                SourceSearchListAdapter.this.notifyItemInserted(index);
            } else if (!typeIsVisible && typeWasVisible) {
                SourceSearchListAdapter.this.notifyItemRemoved(index);
            } else if (typeIsVisible) {
                // A row that stays visible is still redrawn so it picks up the new search config.
                SourceSearchListAdapter.this.notifyItemChanged(index);
            }
        }
    }
}
