package com.tortevio.aquarius_http.exception;

/**
 * Exception to throw when there was a mismatch between the version of the client and version of the
 * server. This exception shows when a forced upgrade is in question.
 */
public class OutdatedProtocolVersionException extends RequestExecutorException {

    private final String upgradeURL;

    public OutdatedProtocolVersionException() {
        super("Protocol version is outdated.");
        this.upgradeURL = null;
    }

    public OutdatedProtocolVersionException(String upgradeURL) {
        super("Protocol version is outdated.");
        this.upgradeURL = upgradeURL;
    }

    /**
     * @return Upgrade URL, if present, to navigate to in order to upgrade the application.
     */
    public String getUpgradeURL() {
        return upgradeURL;
    }
}
