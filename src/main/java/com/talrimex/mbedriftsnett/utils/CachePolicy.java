package com.talrimex.mbedriftsnett.utils;

import java.util.Date;

/**
 * Tells whether data fetched at the last update is too old to be used.
 */
public class CachePolicy {

    private static final long MAX_AGE_MS = 60 * 60 * 1000;

    private Date lastUpdate;

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isCacheExpired() {
        return lastUpdate == null || System.currentTimeMillis() - lastUpdate.getTime() > MAX_AGE_MS;
    }
}
