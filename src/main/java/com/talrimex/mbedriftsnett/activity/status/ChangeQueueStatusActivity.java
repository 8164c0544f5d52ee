/*
 * Hosts the change-queue-status screen: it binds its views, creates the presenter and forwards
 * lifecycle events, menu actions, back presses and activity results to it. As the contract's view,
 * it exposes the interceptor frames and hunt-group list, draws the overlay on them and owns one
 * reusable, non-cancelable progress dialog.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

public class ChangeQueueStatusActivity extends AppCompatActivity implements ChangeQueueStateContract.View {

    /**
     * Key for the serialized SelfStatus, both read on launch and returned as the result.
     */
    public static final String EXTRA_QUEUE_STATUS_PARCEL = "EXTRA_QUEUE_STATUS_PARCEL";
    /**
     * Key for the returned boolean saying whether anything changed on the server.
     */
    public static final String EXTRA_QUEUE_STATUS_PARCEL_CHANGED = "EXTRA_QUEUE_STATUS_PARCEL_CHANGED";
    @BindView(R.id.change_status_toolbar)
    MBToolBar toolbar;
    @BindView(R.id.status_alternative_number_section_interceptor)
    FrameLayout alternativeNumberInterceptor;
    @BindView(R.id.status_huntgroup_layout_interceptor)
    FrameLayout queueStatusInterceptor;
    @BindView(R.id.status_huntgroups)
    LinearLayout huntGroupsLayout;

    private ProgressDialog progressDialog;

    private ChangeQueueStateContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_queue_status);
        ButterKnife.bind(this);
        configureToolbar();

        // Created after binding, so the fields the presenter reads through this view are already
        // set.
        presenter = new ChangeQueueStatePresenter(this, this);
        presenter.init(getIntent(), huntGroupsLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracking.startTracking();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UsageTracking.stopTracking();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public FrameLayout getAlternativeNumberInterceptor() {
        return alternativeNumberInterceptor;
    }

    @Override
    public FrameLayout getQueueStatusInterceptor() {
        return queueStatusInterceptor;
    }

    @Override
    public LinearLayout getHuntGroupsLayout() {
        return huntGroupsLayout;
    }

    private void configureToolbar() {
        // Looks up the same view the binding already assigned to this field.
        toolbar = (MBToolBar) findViewById(R.id.change_status_toolbar);
        toolbar.setTitle(getString(R.string.change_status_queue_toolbar_title));
        toolbar.configure(this);
    }

    @Override
    public void showProgress(String message) {
        // Any dialog already showing is dismissed first, and one instance is reused. Making it
        // non-cancelable keeps the user from dismissing it while a request runs.
        hideProgress();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setInvalidationOverlay(ColorDrawable invalidationOverlay) {
        // The same overlay state goes onto both frames, so both sections share one enabled or
        // disabled look.
        alternativeNumberInterceptor.setForeground(invalidationOverlay);
        queueStatusInterceptor.setForeground(invalidationOverlay.getConstantState().newDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.transfer_menu, menu);
        setMenuItemVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setMenuItemVisibility(final Menu menu) {
        // Of the inflated menu only refresh is shown. It reloads the status and, if that load
        // fails, clears the stored active one-number number.
        menu.findItem(R.id.menu_transfer).setVisible(false);
        menu.findItem(R.id.menu_refresh).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                presenter.onSelfStatusLoadRequested(false, true);
                return true;
            case android.R.id.home:
                // Up navigation takes the same exit path as back, so both return the status to the
                // caller.
                presenter.createResultIntentAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter sets the result and finishes before the default back handling runs.
        presenter.createResultIntentAndFinish();
        super.onBackPressed();
    }
}
