/*
 * Pairs a queue phone number with the state it should be moved to, as a plain mutable holder.
 */
package com.talrimex.mbedriftsnett.activity.status;

import com.talrimex.mbedriftsnett.domain.QueueState;

class QueueStateChange {
    public String number;
    public QueueState newState;

    public QueueStateChange(String number, QueueState newState) {
        this.number = number;
        this.newState = newState;
    }
}
