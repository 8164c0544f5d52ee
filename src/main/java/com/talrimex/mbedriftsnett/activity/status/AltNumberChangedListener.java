/*
 * Callback for when the alternative number setting has changed.
 */
package com.talrimex.mbedriftsnett.activity.status;

interface AltNumberChangedListener {
    void AltNumberChanged();
}
