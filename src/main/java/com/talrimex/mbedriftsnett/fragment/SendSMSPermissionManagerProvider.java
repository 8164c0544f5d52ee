/*
 * Lets the hosting activity supply the SMS permission manager SearchFragment needs.
 */
package com.talrimex.mbedriftsnett.fragment;

import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;

public interface SendSMSPermissionManagerProvider {
    SendSMSPermissionManager getSmsManager();
}
