/*
 * Forwarding modes a ForwardingElement can use.
 */
package com.talrimex.mbedriftsnett.domain;

public enum ForwardingMode {
  PA, VOICEMAIL, SWITCHBOARD, USER_DEFINED, DISABLED, PROVIDE_NUMBER
}
