package com.tortevio.aquarius.net;

public interface AsyncRequest {

    /*
     * This method is non-blocking.
     * After returning control to the client, this operation CAN run
     * in the backgrund thread or not. It depends on the underlying
     * implementation of Request interface. Also the same concerns
     * the callback method.
     */
    void start();

    // To use to shutdown this Request
    void stop();
}
