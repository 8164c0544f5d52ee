/*
 * Shows a searchable list for one hunt-group queue, named by the launching intent. onCreate binds
 * the views and builds a FocusedQueue from the intent's queue number and name. It then hands both
 * to OperatorHandlingPresenter, which sets up the search header and list and reports progress back
 * through updateProgress. Hunt groups are fetched on every resume and from the refresh menu item,
 * and the presenter is told in onDestroy.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.queue.FocusedQueue;
import com.talrimex.mbedriftsnett.activity.status.queue.OperatorHandlingContract;
import com.talrimex.mbedriftsnett.activity.status.queue.OperatorHandlingPresenter;
import com.talrimex.mbedriftsnett.fragment.search.SearchHeaderView;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

public class OperatorHandlingActivity extends AppCompatActivity implements OperatorHandlingContract.View {
    private static final String QUEUE_NUMBER_EXTRA = "QUEUE_NUMBER_EXTRA";
    private static final String QUEUE_NAME_EXTRA = "QUEUE_NAME_EXTRA";

    @BindView(R.id.toolbar)
    MBToolBar toolbar;
    @BindView(R.id.operator_search_view)
    SearchHeaderView operatorSearchView;
    @BindView(R.id.operator_progress_view)
    ProgressView operatorProgressView;
    @BindView(R.id.operator_recycler_view)
    RecyclerView operatorRecyclerView;
    private OperatorHandlingContract.Presenter presenter;
    private FocusedQueue focusedQueue;

    /**
     * Start the screen through this so both extras use the keys that onCreate reads back; a null
     * number or name simply comes back as null.
     */
    public static Intent createLaunchIntent(Context ctx, String queueNumber, String queueName) {
        Intent intent = new Intent(ctx, OperatorHandlingActivity.class);
        intent.putExtra(QUEUE_NUMBER_EXTRA, queueNumber);
        intent.putExtra(QUEUE_NAME_EXTRA, queueName);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_handling);
        ButterKnife.bind(this);
        // ButterKnife.bind must come first because the presenter and configureViews receive the
        // bound views; the activity serves both as context and as the view callback.
        presenter = new OperatorHandlingPresenter(this, createFocusedQueue(), this);
        configureToolbar();
        presenter.configureViews(operatorSearchView, operatorRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than only in onCreate also refreshes the list when the user returns
        // from another screen.
        presenter.fetchHuntGroups();
    }

    @Nullable
    private FocusedQueue createFocusedQueue() {
        FocusedQueue focusedQueue = new FocusedQueue();
        String queueNumber = getQueueNumberFromIntent(getIntent(), QUEUE_NUMBER_EXTRA);
        // The name is read with the same helper, which works for any string extra despite its
        // name.
        String queueName = getQueueNumberFromIntent(getIntent(), QUEUE_NAME_EXTRA);
        focusedQueue.queueNumber = queueNumber;
        focusedQueue.queueName = queueName;
        this.focusedQueue = focusedQueue;
        return focusedQueue;
    }

    private String getQueueNumberFromIntent(Intent intent, String extraName) {
        if (intent != null && intent.hasExtra(extraName)) {
            return intent.getStringExtra(extraName);
        }
        return null;
    }

    private void configureToolbar() {
        toolbar.setTitle(getString(R.string.tab_settings_operator));
        toolbar.configure(this);
    }

    @Override
    public void updateProgress(String text, int visibility) {
        // Visibility is one of the View constants passed straight through, so View.GONE hides the
        // progress view while its text is still updated.
        operatorProgressView.setVisibility(visibility);
        operatorProgressView.set(text, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The shared transfer menu is reused; only its refresh item is shown on this screen.
        inflater.inflate(R.menu.transfer_menu, menu);
        setMenuItemVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setMenuItemVisibility(Menu menu) {
        MenuItem transferItem = menu.findItem(R.id.menu_transfer);
        transferItem.setVisible(false);
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        refreshItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the system back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_refresh:
                presenter.fetchHuntGroups();
                break;
        }
        // The base method still runs after handling, so its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told only after the activity's own teardown has run.
        presenter.onDestroy();
    }
}
