/*
 * Fetches presence for a set of phone numbers by POSTing them as one semicolon-separated string.
 * It converts the reply through PresenceResult into a number-to-presence map, copies each entry
 * into the shared PresenceFacade cache and returns the map. A new request executor is built on
 * each call from the settings singleton.
 */
package com.talrimex.mbedriftsnett.service.presence;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.availability.PresenceFacade;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.push.MBRequestExecutor;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TContactPresences;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;

import java.util.Map;

public class PresenceService {

    private static final String PATH_CONTACT_PRESENCE = "rest/presence";
    private Context context;

    public PresenceService(Context context) {
        this.context = context;
    }

    /**
     * A null array throws NullPointerException in createRequestData; an empty array posts an empty
     * body.
     */
    public Map<String, ContactPresence> getPresenceStatus(String[] phoneNumbers) throws RequestExecutorException {
        Request request = createPresenceRequest(createRequestData(phoneNumbers));
        MBRequestExecutor requestExecutor = RequestExecutorFactory.create(new ConnectionConfig(AndroidSettings.getInstance(context)));

        TContactPresences presences = (TContactPresences) requestExecutor.execute(request);
        Map<String, ContactPresence> presenceMap = new PresenceResult(presences).getPresenceMap();
        // PresenceResult always yields a non-null map, so the cache is always updated. Numbers
        // missing from the reply keep whatever cache entry they already had.
        if (presenceMap != null) cacheContactPresences(presenceMap);
        return presenceMap;
    }

    private void cacheContactPresences(Map<String, ContactPresence> presenceMap) {
        PresenceFacade presence = PresenceFacade.getInstance();
        for (Map.Entry<String, ContactPresence> entry : presenceMap.entrySet())
            presence.putPresence(entry.getKey(), entry.getValue());
    }

    /**
     * Each number is followed by a semicolon, so {"123","456"} becomes "123;456;" with a trailing
     * separator.
     */
    private String createRequestData(String[] phoneNumbers) {
        StringBuilder data = new StringBuilder();
        for (String number : phoneNumbers) {
            data.append(number).append(";");
        }
        return data.toString();
    }

    private Request createPresenceRequest(String phoneNumbers) {
        Request request = new Request();
        request.setPostContent(phoneNumbers);
        request.setMethod(Request.Method.POST);
        request.setPath(PATH_CONTACT_PRESENCE);
        return request;
    }
}
