/*
 * Forwarding rules for busy, no-reply and presence cases, plus a switchboard number.
 */
package com.talrimex.mbedriftsnett.domain;

public class ForwardingInfo {
  public ForwardingElement busy;
  public ForwardingElement noreply;
  public ForwardingElement presence;

  public String switchBoardNumber;
}
