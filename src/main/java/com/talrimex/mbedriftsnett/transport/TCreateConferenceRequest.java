/*
 * Serializable data for a conference creation request; the boxed Long times default to null.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TCreateConferenceRequest implements Serializable {
    public String Subject;
    public Long StartTime;
    public Long EndTime;
    public String Code;
    public String Content;
}
