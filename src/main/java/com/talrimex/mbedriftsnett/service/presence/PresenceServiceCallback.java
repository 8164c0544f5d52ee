/*
 * Receives contact presences keyed by string, or null when the request failed.
 */
package com.talrimex.mbedriftsnett.service.presence;

import com.talrimex.mbedriftsnett.domain.ContactPresence;

import java.util.Map;

public interface PresenceServiceCallback {
    void onContactPresences(Map<String, ContactPresence> presenceMap);
}
