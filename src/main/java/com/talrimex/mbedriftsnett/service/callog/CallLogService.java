/*
 * Keeps the local call log in step with the server and serves it grouped for display. fetchCallLog
 * sends a GET to rest/callLog. storeAndCreateResult then replaces the local database contents with
 * the returned entries, copies qualifying outgoing calls into the dialer database and registers
 * each presence with PresenceFacade. getCollapsedCallLog reads the stored log back and groups
 * consecutive calls through CallLogCompactor. isCallLogOutdated combines the last update time from
 * Settings with an in-memory flag that callers set through setHasUpdatedOnce.
 */
package com.talrimex.mbedriftsnett.service.callog;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.availability.PresenceFacade;
import com.talrimex.mbedriftsnett.callog.CallLogDatabase;
import com.talrimex.mbedriftsnett.callog.DialerCallLogDatabase;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.marshalling.CallLogEntryMarshaller;
import com.talrimex.mbedriftsnett.domain.marshalling.PresenceMarshaller;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TCallLogResponse;
import com.talrimex.mbedriftsnett.transport.TEntry;
import com.talrimex.mbedriftsnett.transport.TPresence;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.talrimex.mbedriftsnett.utils.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogService {

    private static final String PATH_GET_CALL_LOG = "rest/callLog";
    /**
     * Row limit handed to callLogDatabase.getLog when the grouped view is built.
     */
    private static final int ENTRY_LIMIT = 70;
    /**
     * 60,000 ms, the window after the last recorded update in which the log counts as fresh.
     */
    private static final long MAX_CALL_LOG_AGE_MS = 1 * 60 * 1000; // 1 minute
    
    private final Context context;
    private CallLogDatabase callLogDatabase;
    private DialerCallLogDatabase dialerCallLogDatabase;
    private Settings settings;
    /**
     * Starts false on every new instance, so the log reports outdated until setHasUpdatedOnce is
     * called, whatever update time Settings holds; fetchCallLog does not set it.
     */
    private boolean hasUpdatedOnce;    
    
    public CallLogService(Context context, Settings settings, CallLogDatabase callLogDatabase, DialerCallLogDatabase dialerCallLogDatabase){
        this.context = context;
        this.settings = settings;
        this.callLogDatabase = callLogDatabase;
        this.dialerCallLogDatabase = dialerCallLogDatabase;
        hasUpdatedOnce = false;
    }

    private boolean putCallLogEntry(CallLogEntry callLogEntry){

        return callLogDatabase.put(callLogEntry);
    }


    public List<CallLogEntryGroup> getCollapsedCallLog() {
        return CallLogCompactor.compact(getCallLog());
    }

    private List<CallLogEntry> getCallLog(){
        return callLogDatabase.getLog(ENTRY_LIMIT);
    }

    
    /**
     * Entries whose actual number is empty are skipped before the dialer filter runs; phoneNumber
     * itself is dereferenced, so it must be non-null here.
     */
    private void putDialerCallLogEntry(List<CallLogEntry> callLogEntries) {
        for (CallLogEntry entry : callLogEntries) {
            if (!TextUtils.isEmpty(entry.phoneNumber.getActualNumber()) && validDialerCallLogEntry(entry)) {
                dialerCallLogDatabase.insertCallLogEntry(entry);
            }
        }
    }

    /**
     * Must be an outgoing call to a non-hidden number with entry->source MOVE_DIRECTORY or 1881.
     * If this method returns true, the entry will be added to the dialerCallLogDatabase
     */
    private boolean validDialerCallLogEntry(CallLogEntry entry) {

        return isCorporateOr1881(entry) &&
               isOutgoingCall(entry)&&
               !entry.phoneNumber.isHidden();
    }

    private boolean isOutgoingCall(CallLogEntry entry) {
        return entry.type == CallLogEntryType.OUTGOING;
    }

    private boolean isCorporateOr1881(CallLogEntry entry) {
        // Exact, case-sensitive match on one of the two source values; a null source is rejected.
        return entry.source != null && (entry.source.equals("MOVE_DIRECTORY") || entry.source.equals("1881"));
    }

    /**
     * Fresh only when the flag is set and now is strictly before update time plus 60,000 ms.
     * Example: updated at T, a check at T+59,999 ms is fresh, while one at T+60,000 ms is outdated
     * because before is strict.
     */
    private boolean isCallLogUpToDate(){
        Date callLogUpdateTime = settings.getLocalCallLogUpdateTime();
        Date callLogAge = new Date(callLogUpdateTime.getTime() + MAX_CALL_LOG_AGE_MS);
        Date now = new Date();
        return now.before(callLogAge) && hasUpdatedOnce;
    }
    
    public boolean isCallLogOutdated(){
        return !isCallLogUpToDate();
    }
    
    public void setHasUpdatedOnce(){
        hasUpdatedOnce = true; 
    }

    /**
     * Throws RequestExecutorException when the request fails; the response is cast to
     * TCallLogResponse, so any other response type fails with ClassCastException.
     */
    public CallLogResult fetchCallLog(Context context) throws RequestExecutorException {
        Request req = RequestUtils.createGetRequest(PATH_GET_CALL_LOG);
        TCallLogResponse response = (TCallLogResponse) RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(req);
        return storeAndCreateResult(response, context);
    }

    private CallLogResult storeAndCreateResult(TCallLogResponse response, Context context) {
        Map<String, Presence> presenceMap;
        List<CallLogEntry> entries = new ArrayList<>();
        List<Presence> presences = new ArrayList<>();
        
        // Clearing first makes the database mirror only this response; when the response has no
        // entry array the local log is left empty and the result carries an empty list.
        callLogDatabase.clear();
        
        if( response.entries.entry != null)
        {
            entries = createDomainEntries(response.entries.entry);
            for (CallLogEntry entry : entries) {
                putCallLogEntry(entry);
            }
            // Runs after all entries are stored and only copies outgoing, non-hidden calls from
            // the two accepted sources.
            putDialerCallLogEntry(entries);
        }
        
        // With no presence array the map comes back empty and nothing is pushed to PresenceFacade.
        if(response.presences.presence != null)
        {
            presences = createDomainPresences(response.presences.presence);
        }
        
        presenceMap =  createPresenceMap(presences);
        return new CallLogResult(entries, presenceMap);
    }

    private boolean entryIsInLocalContacts(Context context, CallLogEntry entry) {
        if (PermissionHelper.havePermission(context, "android.permission.READ_CONTACTS")) {
            return !ContactUtils.findContacts(context, entry.getFullName(), entry.phoneNumber.getFullNumber()).isEmpty();
        }
        return false;
    }

    private List<CallLogEntry> createDomainEntries(TEntry[] entries) {
        List<CallLogEntry> domainEntries = new ArrayList<>();
        for (TEntry entry : entries) {
            domainEntries.add(CallLogEntryMarshaller.toCallLogEntry(entry));
        }
        return domainEntries;
    }

    private List<Presence> createDomainPresences(TPresence[] presences) {
        List<Presence> domainEntries = new ArrayList<>();
        for (TPresence p : presences) {
            domainEntries.add(PresenceMarshaller.toPresence(p));
        }
        return domainEntries;
    }

    /**
     * Keys each presence by its key field; if two presences share a key, the later one replaces
     * the earlier one in the returned map.
     */
    private Map<String,Presence> createPresenceMap(List<Presence> presences) {
        Map<String,Presence> presenceMap = new HashMap<>();
        for (Presence p : presences) {
            presenceMap.put(p.key, p);
            PresenceFacade.getInstance().putPresence(p.key, p);
        }
        return presenceMap;
    }


}
