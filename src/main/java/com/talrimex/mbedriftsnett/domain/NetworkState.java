/*
 * Network state of a contact's device.
 */
package com.talrimex.mbedriftsnett.domain;

public enum NetworkState {
  IN_CALL, ATTACHED, DETACHED
}
