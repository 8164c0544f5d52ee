/*
 * Shows one queue's name, number, waiting calls and operator count, acting as the view half of a
 * presenter pair. onCreate binds the views, creates a QueueDetailsPresenter and hands it the
 * launch intent. onResume then picks what to load from what the presenter found there. Data comes
 * back through the View setters, and finishWithResult ends the screen with RESULT_OK. Tapping the
 * operator area opens operator handling for the same queue, and onDestroy asks the presenter to
 * dispose its pending work.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.details;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStatusActivity;
import com.talrimex.mbedriftsnett.activity.status.OperatorHandlingActivity;
import com.talrimex.mbedriftsnett.activity.status.queue.view.CallsAndOperatorsView;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import java.util.List;

public class QueueDetailsActivity extends AppCompatActivity implements QueueDetailsContract.View {

    /**
     * Name of bundle key used to send a {@link HuntGroup} data to the activity.
     *
     * @see #createLaunchIntent(Context, HuntGroup)
     */
    static final String HUNT_GROUP_EXTRA = "HUNT_GROUP_EXTRA";


    @BindView(R.id.queue_status_details_toolbar)
    public MBToolBar toolbar;

    @BindView(R.id.queue_details_queue_name)
    public TelenorFontTextView queueName;

    @BindView(R.id.queue_details_queue_number)
    public TelenorFontTextView queueNumber;

    @BindView(R.id.calls_and_operators_view)
    public CallsAndOperatorsView callsAndOperatorsView;

    @BindView(R.id.queue_details_no_queue_error)
    TelenorFontTextView queueDetailsNoQueueError;

    @BindView(R.id.queue_details_scroll_view)
    ScrollView queueDetailsScrollView;

    public static final String HUNT_GROUPS_EXTRA = "HUNT_GROUPS_EXTRA";

    public static final int QUEUE_DETAILS_REQUEST_CODE = 104;

    /**
     * Created in onCreate; every later lifecycle and click method uses it, so they all rely on
     * onCreate having run first.
     */
    private QueueDetailsContract.Presenter presenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_status_details);
        ButterKnife.bind(this);

        configureToolbar();

        // The presenter must exist before the intent is read. The intent is read here, not in
        // onResume, so its contents are ready for the first onResume.
        presenter = new QueueDetailsPresenter(this, this);
        presenter.getHuntGroupFromBundle(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three cases. A full HuntGroup from the extras shows its data and loads its status, and
        // only a number loads the self status instead. With neither, the error text replaces the
        // scroll view. This runs on every resume, so coming back to the screen reloads.
        if (presenter.getHuntGroup() != null) {
            setErrorViewVisibility(false);
            presenter.configureViewsFromBundleData();
            // Subscribe to this queue's status
            presenter.getHuntGroupStatus();
        } else if (presenter.getHuntGroupNumber() != null) {
            setErrorViewVisibility(false);
            presenter.getSelfStatus();
        } else {
            setErrorViewVisibility(true);
        }
    }

    private void configureToolbar() {
        toolbar.setTitle(getString(R.string.queue_details_toolbar_title));
        toolbar.configure(QueueDetailsActivity.this);
    }

    @Override
    public void setErrorViewVisibility(boolean visible) {
        // The scroll view and the error text are always switched together, so exactly one of them
        // is visible.
        if (visible) {
            queueDetailsScrollView.setVisibility(android.view.View.GONE);
            queueDetailsNoQueueError.setVisibility(android.view.View.VISIBLE);
        } else {
            queueDetailsScrollView.setVisibility(android.view.View.VISIBLE);
            queueDetailsNoQueueError.setVisibility(android.view.View.GONE);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_queue_details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.menu_refresh_queue_details: {
                // Refresh always goes through the self status request, even when a full HuntGroup
                // was supplied.
                presenter.getSelfStatus();

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, ChangeQueueStatusActivity is opened so that
        // back lands on the queue status screen rather than leaving the app. Otherwise the
        // presenter prepares the result for the caller.
        if (isLastInStack()) {
            Intent newIntent = new Intent(this, ChangeQueueStatusActivity.class);
            startActivity(newIntent);
            finish();
        } else {
            presenter.onCreateResultIntent();
        }

        // Runs in both branches, so the normal back handling still takes place after either path.
        super.onBackPressed();
    }

    private boolean isLastInStack() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        // Only the first entry, the task in front, is read; the limit of 20 just bounds the list.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(20);

        ActivityManager.RunningTaskInfo top = taskInfo.get(0);

        // A count of 1 means no other activity sits below this one in its task.
        return top.numActivities == 1;
    }

    @OnClick(R.id.queue_details_operator_container)
    public void onOperatorViewClicked() {
        // Prefers the full HuntGroup. With only the presenter's name and number, both must be
        // present, or the click does nothing.
        HuntGroup hg = presenter.getHuntGroup();
        if (hg != null) {
            startActivity(OperatorHandlingActivity.createLaunchIntent(this, hg.number, hg.name));
        } else if (presenter.getHuntGroupName() != null && presenter.getHuntGroupNumber() != null) {
            startActivity(OperatorHandlingActivity.createLaunchIntent(this, presenter.getHuntGroupNumber(), presenter.getHuntGroupName()));
        }
    }

    @Override
    public void setHuntGroupName(String huntGroupName) {
        queueName.setText(huntGroupName);
    }

    @Override
    public void setHuntGroupNumber(String huntGroupNumber) {
        queueNumber.setText(huntGroupNumber);
    }

    @Override
    public void setCallsInQueue(String callsInQueue) {
        callsAndOperatorsView.setCallsInQueue(callsInQueue);
    }

    @Override
    public void setOperatorCount(String operatorCount) {
        callsAndOperatorsView.setOperatorsInQueue(operatorCount);
    }

    @Override
    public void updateProgress(int verticalPadding) {
        // The int is passed on unchanged to setProgressbarVisibility.
        callsAndOperatorsView.setProgressbarVisibility(verticalPadding);
    }

    @Override
    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds an explicit intent carrying the HuntGroup under HUNT_GROUP_EXTRA.
     */
    public static Intent createLaunchIntent(Context context, HuntGroup huntGroup) {
        Intent intent = new Intent(context, QueueDetailsActivity.class);
        intent.putExtra(HUNT_GROUP_EXTRA, huntGroup);

        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its pending requests when the screen goes away.
        presenter.disposeDisposable();
    }
}
