/*
 * Package-private holder for the result text of a click-to-call reply.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

class TClickToCallResponse implements Serializable {
  public String result;
}
