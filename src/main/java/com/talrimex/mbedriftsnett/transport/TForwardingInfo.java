/*
 * Serializable forwarding settings with one TForwardingElement per case; any case whose tag is
 * absent stays null.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TForwardingInfo implements Serializable {
    public TForwardingElement busy;
    public TForwardingElement noreply;
    public String switchBoardNumber;
    public TForwardingElement presence;
}
