/*
 * Presence data reported for one number, including availability, network state, status texts,
 * image and absence reason with its end date.
 */
package com.talrimex.mbedriftsnett.domain;

import java.util.Date;

public class ContactPresence {
  public String number;
  public NumberEntryPresence presence;
  public AvailabilityStatus status;
  public NetworkState networkState;
  public String freeTextStatus;
  public String aboutMe;
  public String imageUrl;
  public int reasonId;
  public Date toDate;
}
