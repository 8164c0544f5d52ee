/*
 * Two error codes with no attached data: MULTIPLE_CALLS and OTHER.
 */
package com.talrimex.mbedriftsnett.domain.parcel;

public enum ActiveCallErrorCode {
	MULTIPLE_CALLS, OTHER
}
