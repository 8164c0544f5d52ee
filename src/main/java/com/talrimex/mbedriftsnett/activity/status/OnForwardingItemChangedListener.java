/*
 * Callbacks raised when the user picks a forwarding entry, toggles the switch, or sets an end time
 * or date.
 */
package com.talrimex.mbedriftsnett.activity.status;

import com.talrimex.mbedriftsnett.domain.ForwardingElement;

import java.util.Calendar;

interface OnForwardingItemChangedListener {
    void onForwardingItemClicked(ForwardingElement item);

    void onSwitchStateChanged(boolean checked);

    void onEndTimeSet(Calendar cal);

    void onEndDateSet(Calendar cal);
}
