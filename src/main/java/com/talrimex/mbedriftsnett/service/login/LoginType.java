/*
 * The two login modes: manual credentials or network-based registration.
 */
package com.talrimex.mbedriftsnett.service.login;

public enum LoginType {
    MANUAL, NETWORK
}
