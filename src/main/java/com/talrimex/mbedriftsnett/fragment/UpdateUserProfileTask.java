/*
 * Sends a user profile, an optional picture and a delete flag through UserProfileService on a
 * background thread, and reports back through three abstract hooks. onUpdateProgress(true) runs
 * before the request and onUpdateProgress(false) after it. Then, in order, onProfilePictureDeleted
 * runs if deletion was requested, onFinished receives the result or the caught exception, and
 * usage is tracked.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.service.userprofile.UserProfileService;

abstract class UpdateUserProfileTask extends AsyncTask<Object, Void, UserProfile> {
    private UserProfile userProfile;
    private Bitmap profilePicture;
    private RequestExecutorException exception;
    private Context context;
    private final boolean shouldDelete;

    public UpdateUserProfileTask(Context context, UserProfile userProfile, Bitmap profilePicture, boolean shouldDelete) {
        this.context = context;
        this.userProfile = userProfile;
        this.profilePicture = profilePicture;
        this.shouldDelete = shouldDelete;
    }

    @Override
    protected void onPreExecute() {
        onUpdateProgress(true);
    }

    @Override
    protected UserProfile doInBackground(Object... objects) {
        UserProfileService service = new UserProfileService(context);
        // On failure the exception is stored and null is returned, so onFinished gets a null
        // profile together with the exception.
        try {
            return service.updateUserProfile(userProfile, profilePicture, shouldDelete);
        } catch (RequestExecutorException e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(UserProfile updatedUserProfile) {
        onUpdateProgress(false);
        // Called whenever deletion was requested, even when the request failed.
        if (shouldDelete) {
            onProfilePictureDeleted();
        }
        onFinished(updatedUserProfile, exception);
        trackUsage(updatedUserProfile);
    }

    /**
     * Records a picture save when the returned profile has a picture URL. Records a text save when
     * it has about-me text, or when the submitted text was the empty string. Nothing is recorded
     * after a failed request.
     */
    private void trackUsage(UserProfile updatedUserProfile) {
        if (updatedUserProfile != null) {
            if (updatedUserProfile.profilePictureUrl != null) {
                UsageTracking.actionSaveProfilePicture();
            }

            if (updatedUserProfile.aboutMeText != null || userProfile.aboutMeText != null && userProfile.aboutMeText.equals("")) {
                UsageTracking.actionSaveProfileText();
            }
        }
    }

    public abstract void onUpdateProgress(boolean inProgress);

    public abstract void onProfilePictureDeleted();

    public abstract void onFinished(UserProfile updatedUserProfile, RequestExecutorException exception);

}
