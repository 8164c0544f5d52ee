/*
 * Serializable agent record holding a number, a queue state, and a first and last name.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TAgent implements Serializable {
  public String number;
  public TQueueState state;
  public String firstName;
  public String lastName;
}
