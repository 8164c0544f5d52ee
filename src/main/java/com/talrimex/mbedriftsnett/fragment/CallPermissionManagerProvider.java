/*
 * Declares a single method exposing a CallPermissionManager to callers.
 */
package com.talrimex.mbedriftsnett.fragment;

import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;

public interface CallPermissionManagerProvider {
    CallPermissionManager getManager();
}
