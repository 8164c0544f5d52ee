package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/** User Profile */
public class TUserProfile implements Serializable
{
	/** Free text status */
	public String freeStatusText;
	
	/** About me text */
	public String aboutMeText;

	/** Profile picture url */
	public String profilePictureUrl;
}
