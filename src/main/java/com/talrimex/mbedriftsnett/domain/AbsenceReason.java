/*
 * Serializable absence reason, filled through public fields. The AVAILABLE constant marks the
 * no-absence state.
 */
package com.talrimex.mbedriftsnett.domain;

import java.io.Serializable;

public class AbsenceReason implements Serializable {
  /**
   * The sentinel id -1 belongs to AVAILABLE, which is built through the private constructor and
   * has no description. Its toString therefore returns null.
   */
  public static final int AVAILABLE_ID = -1;
  public static final AbsenceReason AVAILABLE = new AbsenceReason(AVAILABLE_ID);

  public int id;
  public String description;
  public String defaultDuration;
  public boolean defaultDurationRelative;
  public boolean unlimitedDuration;

  private AbsenceReason(int id) {
    this.id = id;
  }

  public AbsenceReason() {
  }

  public String toString() {
    return description;
  }
}
