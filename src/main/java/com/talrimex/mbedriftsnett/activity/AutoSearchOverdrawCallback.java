package com.talrimex.mbedriftsnett.activity;

/**
 * Answer of the {@link AutoSearchOverdrawDialogFragment}, which explains why auto search needs
 * to draw over other apps.
 */
public interface AutoSearchOverdrawCallback {
    void autoSearchOverdrawPermissionDialogOk();

    void autoSearchOverdrawPermissionDialogCancel();
}
