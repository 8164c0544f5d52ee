/*
 * Defines the two sides of the queue details screen. View holds the setters and navigation calls
 * that the activity carries out. Presenter holds the loading calls, the success and error
 * callbacks the model invokes on the main thread, and accessors for the queue taken from the
 * launch intent.
 */
package com.talrimex.mbedriftsnett.activity.status.queue.details;

import android.content.Intent;

import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

import java.util.List;

interface QueueDetailsContract {


    interface View {

        void setHuntGroupName(String huntGroupName);

        void setHuntGroupNumber(String huntGroupNumber);

        void setCallsInQueue(String callsInQueue);

        void setOperatorCount(String operatorCount);

        /**
         * The activity passes this value straight to the progress bar visibility setter.
         */
        void updateProgress(int verticalPadding);

        void finishWithResult(Intent resultData);

        void setErrorViewVisibility(boolean b);
    }

    interface Presenter {

        void configureViewsFromBundleData();

        void onFetchSelfStatusSuccess(String huntGroupNumber, SelfStatus selfStatus);

        void onFetchSelfStatusError(Exception error);

        void onFetchHuntGroupStatusSuccess(List<HuntGroup> result, boolean shouldLock, boolean isRefresh);

        void onFetchHuntGroupStatusError(Exception error);

        void disposeDisposable();

        void getSelfStatus();

        void getHuntGroupStatus();

        HuntGroup getHuntGroup();

        String getHuntGroupNumber();

        String getHuntGroupName();

        /**
         * Called from the activity's back handling when it is not the only activity in its task.
         */
        void onCreateResultIntent();

        void onUpdateHuntGroupStatusSuccess(List<HuntGroup> huntGroups, String huntGroupNumber);

        void onUpdateHuntGroupStatusError(Exception error);

        void getHuntGroupFromBundle(Intent intent);
    }

}
