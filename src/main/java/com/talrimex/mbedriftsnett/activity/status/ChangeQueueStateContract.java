/*
 * Defines the two sides of the change-queue-status screen. View holds what the activity exposes
 * to the presenter: the interceptor frames, the hunt-group list, the progress dialog and the
 * overlay. Presenter holds the lifecycle calls the activity forwards, the requests the managers
 * make, and the success and error callbacks the models invoke.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

import java.util.List;

public interface ChangeQueueStateContract {

    interface View {

        FrameLayout getAlternativeNumberInterceptor();

        FrameLayout getQueueStatusInterceptor();

        LinearLayout getHuntGroupsLayout();

        void showProgress(String message);

        void hideProgress();

        void setInvalidationOverlay(ColorDrawable invalidationOverlay);
    }

    interface Presenter {

        void init(Intent intent, LinearLayout huntGroupsLayout);

        void onResume();

        void onPause();

        void onDestroy();

        void handleActivityResult(int requestCode, int resultCode, Intent intent);

        void createResultIntentAndFinish();

        void onSelfStatusLoadRequested(boolean silentUpdate, boolean shouldClearActiveONNumber);

        void onSelfStatusSuccess(SelfStatus selfStatus, boolean huntGroupsChanged, boolean altNumberChanged);

        void onSelfStatusError(Exception exception, boolean shouldClearActiveONNumber);

        void onQueueUpdateRequested(String queueId, QueueState newState, int updateMessageId);

        void onQueueStateChangeSuccess(List<HuntGroup> huntGroups);

        void onQueueStateChangeError(Exception exception);

        void onBatchLogOffQueuesRequested(SelfStatus currentSelfStatus);

        void onBatchLogOffQueuesSuccess(SelfStatus newSelfStatus);

        void onBatchLogOffQueuesError(Exception exception);

        void onBatchLogOnQueuesRequested(SelfStatus currentSelfStatus);

        void onBatchLogOnQueuesSuccess(List<HuntGroup> huntGroups, SelfStatus status);

        void onBatchLogOnQueuesError(Exception exception);

        void onEnableViews(boolean enabled, ColorDrawable invalidationOverlay);

        void onSeeQueueStatusClicked(HuntGroup huntGroup);

        /**
         * Same call as AltNumberChangedListener: the alternative number changed on the server.
         */
        void AltNumberChanged();
    }
}
