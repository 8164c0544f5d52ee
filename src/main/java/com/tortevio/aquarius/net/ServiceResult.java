package com.tortevio.aquarius.net;

/**
 * Represents result.
 *
 * Every service call returns object this implementation.
 * Redundant {@link #wasSuccess()} call that it's sure.
 *
 */
public interface ServiceResult {

    /**
     * Determines if task which was executed asynchronously was successful or not.
     * <p/>
     * In this context successful means that callback will be call
     * {@link TaskCallback#onSuccess(com.tortevio.aquarius.net.ServiceResult)}
     * <p/>
     * When this method returns false (or task was not success) this means, that executing asynchronous task
     * {@link RequestTask} go not good and it cannot be use.
     * In result {@link TaskCallback#onFailure(ServiceResult)}
     *
     * @return True if succeeded false otherwise.
     */

    boolean wasSuccess();

}
