/*
 * Tells shared code which of the two forwarding rules, no-reply or busy, a spinner list or
 * stored-number lookup concerns.
 */
package com.talrimex.mbedriftsnett.activity.forwarding;

public enum ForwardingSpinnerType {
    NO_REPLY, BUSY
}
