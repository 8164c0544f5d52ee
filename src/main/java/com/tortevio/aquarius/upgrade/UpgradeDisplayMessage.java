package com.tortevio.aquarius.upgrade;

/**
 * DisplayMessage enumerator for all upgrade labels
 */
public enum UpgradeDisplayMessage {
    UPGRADE_PROGRESS_WAITING,
    UPGRADE_PROGRESS_DOWNLOADING,
    UPGRADE_ERROR_STORAGE_UNAVAILABLE,
    UPGRADE_ERROR_GENERIC
}
