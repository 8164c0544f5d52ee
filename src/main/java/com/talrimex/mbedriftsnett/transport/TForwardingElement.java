/*
 * Serializable forwarding setting; delay is held as a String, not a number.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TForwardingElement implements Serializable {
	public TForwardingMode mode;
	public String delay;
	public String forwardTo;
	public String forwardToName;
}
