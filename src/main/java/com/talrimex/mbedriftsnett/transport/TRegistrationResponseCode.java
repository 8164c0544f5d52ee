package com.talrimex.mbedriftsnett.transport;

/** Response code to registration */
public enum TRegistrationResponseCode
{
	/** Client IP number not in IP interval defined for corporation */
	ERROR_TELENOR_ONLY,

	/** Registration data missing */
	ERROR_MISSING_REGISTER_DATA,

	/** Subscriber exists but has no valid subscription */
	ERROR_NO_SUBSCRIPTION,

	/** Login data is incorrect or login failed */
	ERROR_LOGIN_FAILED,

	/** Registration successful */
	OK,
	
	UNKNOWN
}
