/*
 * Serializable presence setting holding reasonId and toDate, both nullable boxed numbers.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TConfigPresenceStatus implements Serializable {
  public Integer reasonId;
  public Long toDate;
}
