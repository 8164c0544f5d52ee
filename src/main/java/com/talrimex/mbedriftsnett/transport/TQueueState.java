/*
 * Login state of a queue, either logged out or logged in.
 */
package com.talrimex.mbedriftsnett.transport;

public enum TQueueState
{
	LOGGED_OUT,
	LOGGED_IN
}
