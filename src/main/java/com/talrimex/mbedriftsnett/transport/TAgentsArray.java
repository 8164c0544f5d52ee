/*
 * Serializable wrapper holding the agents read from a list element.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TAgentsArray implements Serializable {
  public TAgent[] agent;
}
