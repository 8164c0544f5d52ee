/*
 * Holds an alternative phone number. DISABLED is the shared instance with no number set.
 */
package com.talrimex.mbedriftsnett.domain;

import com.tortevio.aquarius.utils.StringUtils;

import java.io.Serializable;

public class AlternativeNumber implements Serializable {
  public static final AlternativeNumber DISABLED = createDisabled();

  public String number;

  private static AlternativeNumber createDisabled() {
    return new AlternativeNumber();
  }

  private AlternativeNumber() {
    // Class may only be instantiated through createDisabled().
  }

  public AlternativeNumber(String number) {
    this.number = number;
  }

  /**
   * Only the number is checked, so a null or empty number counts as disabled, whichever
   * constructor built the object.
   */
  public boolean isEnabled() {
    return !StringUtils.isEmpty(number);
  }
}
