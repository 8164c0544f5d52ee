package com.tortevio.aquarius.net.evo;

/**
 * Thrown on unauthorized or forbidden responses.
 */
public class UnauthorizedException extends RequestExecutorException {
    public UnauthorizedException() {
        super("Got 401 unauthorized while accessing this resource, authenticate first.");
    }

    /**
     * @param e     the thrown error
     * @return true if this exception is caused by an UnauthorizedException
     */
    public static boolean isCausedByUnauthorizedException(Exception e) {
        Throwable throwable = e.getCause();
        while (throwable != null) {
            if (throwable.getClass().equals(UnauthorizedException.class)) {
                return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }
}
