/*
 * Serializable presence record for one phone number. absenceReasonId is a primitive that defaults
 * to 0, while toDate may be null.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TContactPresence implements Serializable {
  public String phonenumber;
  public String freeTextStatus;
  public TAvailabilityStatus availStatus;
  public String imageUrl;
  public TNetworkState networkState;
  public int absenceReasonId;
  public TNumberEntryPresence presence;
  public Long toDate;
  public String aboutMe;
}
