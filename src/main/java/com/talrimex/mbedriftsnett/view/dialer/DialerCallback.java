/*
 * Listener that receives the dial pad's raw entered value whenever it changes.
 */
package com.talrimex.mbedriftsnett.view.dialer;

public interface DialerCallback {
    void onChangedValue(String value);
}
