/*
 * Serializable active-call reply holding a number plus an error code and message.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TActiveCall implements Serializable {
  public String number;
  public TActiveCallErrorCode errorCode;
  public String errorMessage;
}
