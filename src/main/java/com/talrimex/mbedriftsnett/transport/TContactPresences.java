/*
 * Serializable holder for the contact presences read by TContactPresencesParser.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TContactPresences implements Serializable {
    public TContactPresence[] contactPresence;
}
