/*
 * Carries the number of an active call along with an optional error code and message.
 */
package com.talrimex.mbedriftsnett.domain;

import com.talrimex.mbedriftsnett.domain.parcel.ActiveCallErrorCode;

public class ActiveCall {
  public String number;
  public ActiveCallErrorCode errorCode;
  public String errorMessage;
}
