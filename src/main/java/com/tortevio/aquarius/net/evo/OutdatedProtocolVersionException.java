/*
 * Signals that the server forced a client upgrade; RequestExecutorImpl throws it when a failing
 * response carries "X-Client-Upgrade: force".
 */
package com.tortevio.aquarius.net.evo;

/**
 * Protocol version is outdated
 */
public class OutdatedProtocolVersionException extends RequestExecutorException {
    public OutdatedProtocolVersionException() {
        super("Protocol version is outdated.");
    }
}
