/*
 * Holds one callCount row: a phone number and how often it was called.
 */
package com.talrimex.mbedriftsnett.dialer.database;

class NumberCallCount {

    public String number;
    public int count;

    public NumberCallCount(String number, int count) {
        this.number = number;
        this.count = count;
    }
}
