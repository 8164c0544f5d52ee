/*
 * Converts a transport user profile into a UserProfile, copying the free-text status and about-me
 * text and parsing the picture URL into a Uri. Null input gives null. A private helper also turns
 * the picture URL string into a java.net.URL.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.transport.TUserProfile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UserProfileMarshaller {

    public static UserProfile toUserProfile(TUserProfile userProfile) {
        if (userProfile == null) {
            return null;
        }

        UserProfile profile = new UserProfile();
        // The transport name freeStatusText maps to freeTextStatus.
        profile.freeTextStatus = userProfile.freeStatusText;
        profile.aboutMeText = userProfile.aboutMeText;
        // A null URL stays null rather than going to Uri.parse. Any other string is parsed without
        // checking its form.
        profile.profilePictureUrl = userProfile.profilePictureUrl != null
            ? Uri.parse(userProfile.profilePictureUrl)
            : null;

        return profile;
    }

    private static Bitmap toBitmap(TUserProfile userProfile) {
        URL imageUrl = getImageUrl(userProfile);
        try {
            if (imageUrl != null) {
                HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    private static URL getImageUrl(TUserProfile userProfile) {
        URL imageUrl = null;
        if (userProfile.profilePictureUrl != null) {
            try {
                imageUrl = new URL(userProfile.profilePictureUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return imageUrl;
    }
}
