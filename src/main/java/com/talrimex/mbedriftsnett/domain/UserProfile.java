/*
 * Profile data kept in SelfStatus: status text, about-me text and the picture held as a Uri and as
 * a string.
 */
package com.talrimex.mbedriftsnett.domain;

import android.net.Uri;

import java.io.Serializable;

public class UserProfile implements Serializable {
	public String freeTextStatus;
	public String aboutMeText;
	public Uri profilePictureUrl;
	public String profilePictureString;
}
