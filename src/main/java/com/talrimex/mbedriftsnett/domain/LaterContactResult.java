/*
 * Outcome of a later-contact request.
 */
package com.talrimex.mbedriftsnett.domain;

public enum LaterContactResult {
  NO_LATER_CONTACT, NOT_CHECKED, NONE_SUCCESSFUL, CBIQ_BOOKED, CONTACT_ESTABLISHED
}
