/*
 * Reads and updates the user profile through REST calls to the configuration endpoints. Each
 * public method builds a GET or POST request with RequestUtils and runs it through
 * getConfigurationFromRequest. It then converts the userProfile part of the returned
 * TConfiguration into a UserProfile with UserProfileMarshaller. The Context given at construction
 * is used only to load AndroidSettings for each connection.
 */
package com.talrimex.mbedriftsnett.service.userprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.domain.marshalling.UserProfileMarshaller;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.service.status.xml.StatusTextXmlWriter;
import com.talrimex.mbedriftsnett.service.status.xml.UserProfileXmlWriter;
import com.talrimex.mbedriftsnett.transport.TConfiguration;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;

import java.io.ByteArrayOutputStream;

public class UserProfileService {

	private Context context;

	private final static String PATH_USER_PROFILE = "rest/phase2/configuration/user-profile";
	private static final String PATH_USER_STATUS_TEXT = "rest/phase2/configuration/user-status-text";

	public UserProfileService(final Context context) {
		this.context = context;
	}

	/**
	 * Posts the profile as XML together with the image as Base64 text and the imageWasChanged
	 * flag, and returns the profile as the server reports it after the update.
	 */
	public UserProfile updateUserProfile(final UserProfile userProfile, final Bitmap userProfileImage,
			                            final boolean imageWasChanged) throws RequestExecutorException {

		final Request request = RequestUtils.createPostRequest(PATH_USER_PROFILE,
                UserProfileXmlWriter.toXml(userProfile, toBase64String(userProfileImage), imageWasChanged));

        final TConfiguration config = getConfigurationFromRequest(request);

		UserProfile updatedUserProfile = UserProfileMarshaller.toUserProfile(config.userProfile);

		return updatedUserProfile;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns the bytes as single-line Base64;
	 * NO_WRAP leaves out line terminators in the encoded text. Returns null for a null bitmap.
	 */
	private static String toBase64String(final Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
		}

		return null;
	}

	public UserProfile getUserProfile() throws RequestExecutorException {
        final Request request = RequestUtils.createGetRequest(PATH_USER_PROFILE);
		final TConfiguration configuration = getConfigurationFromRequest(request);

        final UserProfile userProfile = UserProfileMarshaller.toUserProfile(configuration.userProfile);

		return userProfile;
	}

	/**
	 * Only the status text is sent, but the full updated profile is read back from the response.
	 */
	public UserProfile updateUserStatusText(final String newStatusText) throws RequestExecutorException {
        final Request request = RequestUtils.
                createPostRequest(PATH_USER_STATUS_TEXT, StatusTextXmlWriter.toXml(newStatusText));

		final TConfiguration config = getConfigurationFromRequest(request);

		final UserProfile updatedUserProfile = UserProfileMarshaller.toUserProfile(config.userProfile);

		return updatedUserProfile;
	}

	/**
	 * A new executor is created on each call from the current settings. The response is cast to
	 * TConfiguration, so a response of another type throws ClassCastException.
	 */
	private TConfiguration getConfigurationFromRequest(final Request request) throws RequestExecutorException {
		final TConfiguration config = (TConfiguration) RequestExecutorFactory.create(new ConnectionConfig(AndroidSettings
				.getInstance(context))).execute(request);
		return config;
	}
}
