package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

/**
 * Serializable reply with Status and Code text, named exactly like its tags.
 */
public class TConferenceCodeResponse implements Serializable {
  public String Status;
  public String Code;
}
