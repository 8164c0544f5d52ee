/*
 * Fills a vertical layout with one view per hunt group, separated by thin lines, and hides the
 * outer container when there are no groups. Touching a group's control asks for a queue state
 * change. Logging off needs a confirmation dialog first, while logging on is sent at once. Each
 * request flips the group's current state and passes the group number, the new state and a
 * progress message id to the presenter. After a successful update, the presenter's caller passes
 * the new groups back in to redraw the list.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStateContract;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.view.status.HuntGroupView;

import java.util.List;

public class HuntGroupsManager
{
    private HuntGroup lastEditedGroup;

    /**
     * This outer container is shown or hidden as a whole. The children are added to huntGroups
     * below.
     */
    private final LinearLayout huntGroupLayout;
    private final LinearLayout huntGroups;
    private final ChangeQueueStateContract.Presenter presenter;
    private final Context context;

    public HuntGroupsManager(ChangeQueueStateContract.Presenter presenter, Context context, LinearLayout huntGroupLayout, LinearLayout huntGroups)
    {
        this.presenter = presenter;
        this.context = context;
        this.huntGroupLayout = huntGroupLayout;
        this.huntGroups = huntGroups;
    }

    /**
     * Old views are always removed first. A null or empty list therefore leaves the container
     * hidden and empty.
     */
    public void updateHuntGroups(List<HuntGroup> huntGroups)
    {
        this.huntGroups.removeAllViews();

        if (huntGroups != null && huntGroups.size() > 0)
        {
            appendHuntGroups(huntGroups);
            huntGroupLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            huntGroupLayout.setVisibility(View.GONE);
        }
    }

    private void appendHuntGroups(List<HuntGroup> huntGroups)
    {
        for (int i = 0; i < huntGroups.size(); i++)
        {
            this.huntGroups.addView(createNewHuntGroup(huntGroups.get(i)));
            // A separator is added only between groups: three groups give five child views, and
            // one group gives no separator.
            if (i < huntGroups.size() - 1)
            {
                this.huntGroups.addView(createHorizontalSeparator());
            }
        }
    }

    private View createHorizontalSeparator()
    {
        View view = new View(context);
        // The separator is 1 pixel high and as wide as its parent.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundResource(R.color.gray);
        return view;
    }

    private View createNewHuntGroup(HuntGroup huntGroup)
    {
        HuntGroupView huntGroupView = new HuntGroupView(context, huntGroup);

        // The checked-change listener does nothing, so state changes come only from the touch
        // handler below.
        huntGroupView.setupGroup(huntGroup, presenter, createEmptyOnCheckedChangeListener(),
                (view, event) ->
                {
                    // The check runs only on ACTION_UP, so one tap produces one request.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (huntGroup.isLoggedIn())
                        {
                            String title = context.getString(R.string.change_status_huntgroup_logoff, huntGroup.getDisplayName());
                            applyChangesIfConfirmed(huntGroup, title);
                        }
                        else
                        {
                            requestHuntGroupChanges(huntGroup);
                        }
                    }
                    // Returning true consumes every touch event, so the control's own toggle
                    // handling never runs. The shown state changes only after the groups are
                    // redrawn.
                    return true;
                });

        return huntGroupView;
    }

    private CompoundButton.OnCheckedChangeListener createEmptyOnCheckedChangeListener()
    {
        return (buttonView, isChecked) -> { };
    }

    private void applyChangesIfConfirmed(HuntGroup huntGroup, String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(title);

        // Cancelling does nothing. Because the touch handler consumed the tap, there is nothing to
        // revert.
        builder.setPositiveButton(context.getString(R.string.common_ok), (dialog1, which) -> requestHuntGroupChanges(huntGroup));
        builder.setNegativeButton(context.getString(R.string.common_cancel), null);
        builder.create().show();
    }

    private void requestHuntGroupChanges(HuntGroup huntGroup)
    {
        QueueState newQueueState = flipQueueState(huntGroup.state);
        // The group is remembered only for a log-on request. A log-off request clears it.
        lastEditedGroup = newQueueState == QueueState.LOGGED_IN ? huntGroup : null;
        int progressMessageId = getQueueProgressMessageId(newQueueState);
        presenter.onQueueUpdateRequested(huntGroup.number, newQueueState, progressMessageId);
    }

    /**
     * If queue status is signed off, it will become signed on
     * If queue status is signed on, it will become signed off
     */
    private QueueState flipQueueState(QueueState queueState)
    {
        // Every state other than LOGGED_OUT, null included, becomes LOGGED_OUT.
        return queueState == QueueState.LOGGED_OUT ? QueueState.LOGGED_IN : QueueState.LOGGED_OUT;
    }

    private int getQueueProgressMessageId(QueueState newQueueState)
    {
        // This general message is the fallback for any state that is neither LOGGED_IN nor
        // LOGGED_OUT.
        int progressMessageId = R.string.change_status_updating;

        if (newQueueState == QueueState.LOGGED_IN)
        {
            progressMessageId = R.string.change_status_huntgroup_logging_on;
        }
        else if (newQueueState == QueueState.LOGGED_OUT)
        {
            progressMessageId = R.string.change_status_huntgroup_logging_off;
        }
        return progressMessageId;
    }

    public void onQueueUpdatedSuccessfully(List<HuntGroup> huntGroups)
    {
        // Unlike updateHuntGroups, an empty or null result hides the container without removing
        // the views already in it.
        if (huntGroups != null && huntGroups.size() > 0)
        {
            this.huntGroups.removeAllViews();
            appendHuntGroups(huntGroups);
            huntGroupLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            huntGroupLayout.setVisibility(View.GONE);
        }
    }
}
