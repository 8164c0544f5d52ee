/*
 * Plain serializable holder for one absence reason, filled field by field by TAbsenceReasonParser.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TAbsenceReason implements Serializable {
  public int id;
  public String description;
  public boolean unlimitedDuration;
  public String defaultDuration;
  public boolean defaultDurationRelative;
}
