/*
 * Login state of a hunt-group queue, read and changed by SelfStatus.
 */
package com.talrimex.mbedriftsnett.domain;

public enum QueueState {
    LOGGED_OUT, LOGGED_IN
}
