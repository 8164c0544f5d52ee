/*
 * Callbacks for picking an absence reason or the status message row in the status list.
 */
package com.talrimex.mbedriftsnett.activity.status;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;

interface StatusListListener {
    void onStatusItemClicked(AbsenceReason status);
    void onStatusMessageClicked();
}
