/*
 * Contract for a store of dialer entries: bulk add, search by name and/or number, and clear.
 */
package com.talrimex.mbedriftsnett.dialer.database;

import com.talrimex.mbedriftsnett.dialer.DialerEntry;

import java.util.List;

interface DialerDatabase {
    void add(List<DialerEntry> dialerEntries);

    List<DialerEntry> search(String search, boolean byName, boolean byNumber);

    void clear();
}
