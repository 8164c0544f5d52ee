/*
 * One forwarding rule: mode, display name, target number and delay. toString returns the name so
 * the rule can be shown directly in a list.
 */
package com.talrimex.mbedriftsnett.domain;

import java.io.Serializable;

public class ForwardingElement implements Serializable {
  public ForwardingMode mode;
  public String name;
  public String number;
  public String delay;

  @Override
  public String toString() {
    return this.name;
  }
}
