/*
 * Later-contact request attached to a call-log entry: date, result, mode and the agent involved.
 */
package com.talrimex.mbedriftsnett.domain;

import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.io.Serializable;
import java.util.Date;

public class LaterContact implements Serializable {
  public Date contactDate;
  public LaterContactResult result;
  public LaterContactMode mode;
  public String agentName;
  public String agentCompany;
  public PhoneNumber agentNumber;
}
