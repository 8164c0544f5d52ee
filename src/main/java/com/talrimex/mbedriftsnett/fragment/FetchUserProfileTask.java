/*
 * Loads the user profile from UserProfileService on a background thread and reports the result to
 * subclasses. They get onProgressUpdate(true) before the request and onProgressUpdate(false) after
 * it, and then onFinished with either the profile or null plus the request exception.
 */
package com.talrimex.mbedriftsnett.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.service.userprofile.UserProfileService;

public abstract class FetchUserProfileTask extends AsyncTask<Object, Void, UserProfile>
{
	private Context context;
	private RequestExecutorException executorException;

	public FetchUserProfileTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Calls the abstract boolean overload, not AsyncTask's own progress callback.
		onProgressUpdate(true);
	}

	@Override
	protected UserProfile doInBackground(Object... objects)
	{
		final UserProfileService service = new UserProfileService(context);
		try
		{
			return service.getUserProfile();
		}
		catch (RequestExecutorException e)
		{
			// The failure is kept for onPostExecute, which hands it to onFinished on the main
			// thread.
			executorException = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(UserProfile userProfile)
	{
		super.onPostExecute(userProfile);
		onProgressUpdate(false);
		onFinished(userProfile, executorException);
	}

	public abstract void onFinished(UserProfile userProfile, RequestExecutorException executorException);

	public abstract void onProgressUpdate(boolean busy);
}
