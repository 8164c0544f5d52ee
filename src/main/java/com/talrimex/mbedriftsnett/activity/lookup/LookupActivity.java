/*
 * Base screen for picking a contact number for a lookup whose kind the subclass supplies through
 * getLookupType, with a favorites row and a list of recently used call-transfer entries. onCreate
 * binds views and permission managers, then waits for the toolbar's first pre-draw before building
 * the list adapter and loading entries from CallTransferDatabase, because the favorites row and
 * adapter size themselves from the laid-out toolbar title. Each onResume with a network starts a
 * background PresenceTask over the recent numbers, onPause cancels it, and results are pushed into
 * the adapter. Row clicks go to the subclass's onNumberSelect, and action clicks run the action's
 * command.
 */
package com.talrimex.mbedriftsnett.activity.lookup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tortevio.aquarius.utils.NetworkUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.view.FavoriteLookupItemLayout;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.adapter.CallTransferEntryAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferDatabase;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LookupActivity extends AppCompatActivity implements EntryListListener {

    private MBToolBar toolbar;
    private FavoriteLookupItemLayout favoriteLookupLayout;
    private RecyclerView recentRecyclerView;
    private CallTransferEntryAdapter recentAdapter;
    private SendSMSPermissionManager sendSMSPermissionManager;
    private CallPermissionManager callPermissionManager;
    private NetworkUtils networkUtils;
    /**
     * Only the latest task is kept; onResume overwrites it and onPause cancels whatever it holds.
     */
    private PresenceTask presenceTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookup);
        bindViews();
        configureToolbar();
        toolbarDelayedConfiguration();
        callPermissionManager = new CallPermissionManager(this);
        sendSMSPermissionManager = new SendSMSPermissionManager(this);
        networkUtils = new NetworkUtils(this);
        setFavoritesOnClickListener();
    }

    /**
     * Mirrors the title into the custom toolbar, so toolbar must already be bound; a call before
     * bindViews in onCreate would dereference null.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title.toString());
    }

    private void toolbarDelayedConfiguration() {
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed first so setup runs once; otherwise every redraw would create a new
                // adapter and reload the database.
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Running here rather than in onCreate means the toolbar title view has a measured
                // position, which the favorites row and the adapter read.
                configureViews();
                // Must follow configureViews, because populateRecent writes into the adapter
                // created there.
                populateRecent();
                return true;
            }
        });
    }

    private void configureViews() {
        configureFavoriteItem();
        configureRecyclerView();
    }

    private void bindViews() {
        toolbar = (MBToolBar) findViewById(R.id.toolbar);
        favoriteLookupLayout = (FavoriteLookupItemLayout) findViewById(R.id.lookup_favorite_item);
        recentRecyclerView = (RecyclerView) findViewById(R.id.lookup_recently_used_recyclerview);
    }

    private void configureToolbar() {
        toolbar.setTitle(getTitle().toString());
        toolbar.configure(this);
        toolbar.configureContactSearch(this, getLookupType(), SearchSource.DIALER_DATABASE);
    }

    protected abstract LookupType getLookupType();

    private void configureFavoriteItem() {
        String favoriteTitle;
        // TRANSFER and CONFERENCE get their own captions; NORMAL, CORPORATE_TRANSFER and FAVORITE
        // all fall to the generic favorites caption.
        switch (getLookupType()) {
            case TRANSFER:
                favoriteTitle = getString(R.string.lookup_favorites_transfer);
                break;
            case CONFERENCE:
                favoriteTitle = getString(R.string.lookup_favorites_conference);
                break;
            default:
                favoriteTitle = getString(R.string.lookup_favorites);
                break;
        }
        favoriteLookupLayout.configure(toolbar.getTitleView(), favoriteTitle);
    }

    private void configureRecyclerView() {
        // The activity is both context and EntryListListener, so row and action clicks come back
        // to onEntryItemClicked and onEntryActionClicked.
        recentAdapter = new CallTransferEntryAdapter(this, toolbar.getTitleView(), this, sendSMSPermissionManager);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recentRecyclerView.setLayoutManager(linearLayoutManager);
        recentRecyclerView.setAdapter(recentAdapter);
        // The adapter is attached even when the list is hidden, so populating and presence updates
        // still have a target.
        recentRecyclerView.setVisibility(shouldShowRecentlyUsed() ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean shouldShowRecentlyUsed();

    private void populateRecent() {
        final List<CallTransferEntry> recentlyUsedEntries = getRecentlyUsedEntries();
        recentAdapter.setEntries(recentlyUsedEntries);
    }

    /**
     * Opens a new CallTransferDatabase on every call; it is read once to fill the list and again
     * for each presence refresh.
     */
    private List<CallTransferEntry> getRecentlyUsedEntries() {
        final CallTransferDatabase callTransferDatabase = new CallTransferDatabase(this);
        return callTransferDatabase.getAll();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        // Every result is forwarded to both managers; nothing is filtered by request code here.
        sendSMSPermissionManager.permissionResult(requestCode, permissions, grantResults);
        callPermissionManager.permissionResult(requestCode, permissions, grantResults);
    }

    private void setFavoritesOnClickListener() {
        favoriteLookupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClick();
            }
        });
    }

    protected abstract void onFavoriteClick();

    @Override
    protected void onResume() {
        super.onResume();
        // Presence is refreshed only with a connected network; otherwise the list keeps the
        // presences it last received.
        if (networkUtils.hasConnectedNetwork()) {
            updatePresence();
        }
    }

    private void updatePresence() {
        presenceTask = new PresenceTask(getNumbers());
        TaskExecutor.threadPoolExecute(presenceTask);
    }

    private String[] getNumbers() {
        // Keying the map by number removes duplicates: two recent entries holding 12345678 give
        // one element. Empty or null numbers are skipped, and HashMap order means the array does
        // not follow list order.
        final Map<String, String> numbers = new HashMap<>();
        for (CallTransferEntry callTransferEntry : getRecentlyUsedEntries()) {
            String number = callTransferEntry.getNumber();
            if (!TextUtils.isEmpty(number)) {
                numbers.put(number, number);
            }
        }
        return ListConverter.hashMapToArray(numbers);
    }

    private void onContactPresences(Map<String, ContactPresence> presences) {
        // onResume can start the task before the first pre-draw creates the adapter, so a result
        // arriving that early is dropped here.
        if (recentAdapter != null) {
            recentAdapter.setPresences(presences);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onEntryItemClicked(EntryViewHolder holder, EntryItemDisplayable entryItemDisplayable) {
        // A null item is ignored; otherwise the actual number, not the displayed form, goes to the
        // subclass with the display name.
        if (entryItemDisplayable != null) {
            String number = entryItemDisplayable.getPhoneNumber().getActualNumber();
            onNumberSelect(number, entryItemDisplayable.getDisplayName());
        }
    }

    protected abstract void onNumberSelect(String number, String displayName);

    @Override
    public void onEntryActionClicked(Action action) {
        // A PermissionException from the command goes to the call permission manager with the
        // failing command, or null when the action is null.
        try {
            onActionInvoked(action);
        } catch (PermissionException e) {
            callPermissionManager.noPermission(action != null ? action.getCommand() : null);
        }
    }

    private void onActionInvoked(Action action) throws PermissionException {
        if (action != null && action.getCommand() != null) {
            action.getCommand().execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenceTask != null) {
            // cancel(true) may interrupt the background request, and a cancelled AsyncTask skips
            // onPostExecute, so no presences or errors reach a paused screen.
            presenceTask.cancel(true);
        }
    }

    /**
     * Fetches presence off the UI thread and reports back on it; a request failure is kept in a
     * field because doInBackground cannot pass it to the UI thread directly.
     */
    private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>> {

        private final String[] numbers;
        private RequestExecutorException exception;

        public PresenceTask(String[] numbers) {
            this.numbers = numbers;
        }


        @Override
        protected Map<String, ContactPresence> doInBackground(Object... params) {
            final PresenceService presenceService = new PresenceService(LookupActivity.this);
            try {
                return presenceService.getPresenceStatus(numbers);
            } catch (RequestExecutorException e) {
                exception = e;
                // The null result marks failure; onPostExecute checks the stored exception rather
                // than the null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Map<String, ContactPresence> contactPresences) {
            // On error the ErrorHandler runs and the adapter keeps its previous presences.
            if (exception != null) {
                new ErrorHandler(LookupActivity.this).handleError(exception);
            } else {
                onContactPresences(contactPresences);
            }
        }
    }
}
