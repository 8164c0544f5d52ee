/*
 * Configuration data for the user: numbers, presence, absence reasons, forwarding, switchboard and
 * hunt groups.
 */
package com.talrimex.mbedriftsnett.domain;

import java.util.List;

public class Configuration {
  public UserProfile userProfile;
  public String primaryNumber;
  public String selectedANumber;
  public List<String> altANumbers;
  public List<String> oneNumberNumbers;
  public OneNumberMode oneNumberMode;
  public List<AbsenceReason> absenceReasons;
  public ConfigPresenceStatus presenceStatus;
  public boolean voiceMail;
  public boolean roamingClickToCall;
  public ForwardingInfo callForwarding;
  public List<SwitchBoardNumber> switchBoardNumbers;
  public List<HuntGroup> huntGroups;

  public String huntGroupNumber;

  /**
   * Linear search by id. It returns null both when the list is null and when no reason matches;
   * with duplicate ids the first one in the list wins.
   */
  public AbsenceReason getAbsenceReason(int reasonId) {
    if(absenceReasons == null) {
      return null;
    }
    for (AbsenceReason absenceReason : absenceReasons) {
      if (absenceReason.id == reasonId) {
        return absenceReason;
      }
    }
    return null;
  }
}
