/*
 * Serializable result of creating a conference, filled by TCreateConferenceResponseParser.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TCreateConferenceResponse implements Serializable {
    public String Id;
    public String IcalUrl;
}
