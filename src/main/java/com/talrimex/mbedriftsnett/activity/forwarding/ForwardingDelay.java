/*
 * One no-reply delay choice: its seconds and its spinner label, which toString returns, with
 * equality by seconds alone.
 */
package com.talrimex.mbedriftsnett.activity.forwarding;

class ForwardingDelay {
    public int delay;
    public String text;

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ForwardingDelay) && delay == ((ForwardingDelay) obj).delay;
    }
}
