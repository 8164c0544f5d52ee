/*
 * Serializable user configuration built by TConfigurationParser. Array fields collect repeated
 * tags, and the Boolean fields, like the other object fields, stay null when the reply lacks their
 * tag.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TConfiguration implements Serializable {
  public String[] oneNumberNumbers;
  public TOneNumberMode oneNumberMode;
  public String[] altANumbers;
  public String selectedANumber;
  public TConfigPresenceStatus presenceStatus;
  public TSwitchBoardNumber[] switchBoardNumbers;
  public TAbsenceReason[] absenceReasons;
  public TForwardingInfo callForwarding;
  public THuntGroup[] huntGroups;
  public Boolean voiceMail;
  public String primaryNumber;
  public Boolean roamingClickToCall;
  public String huntGroupNumber;
  public TUserProfile userProfile;
}
