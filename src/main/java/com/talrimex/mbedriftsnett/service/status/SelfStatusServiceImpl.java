/*
 * Caching layer over `SelfStatusLoader`. It keeps the last self status fetched and the time of
 * that fetch, and reloads when nothing is cached, the copy is over a minute old, or the caller
 * forces it. Write methods call the server first, and only if that call returns normally do they
 * patch the cached status in place. Queue reads sort each group's agents with `AgentComparator`
 * before returning.
 */
package com.talrimex.mbedriftsnett.service.status;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.ListUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.AlternativeNumber;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.comparator.AgentComparator;
import com.talrimex.mbedriftsnett.utils.Settings;

import java.util.Collections;
import java.util.Date;
import java.util.List;

class SelfStatusServiceImpl implements SelfStatusService {
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final long MAX_SELF_STATUS_AGE_MS = 60 * 1000;

    private final SelfStatusLoader loader;
    private final Context context;

    /**
     * Null until the first load; `updateSelfStatus` can replace it with any value, null included.
     */
    private SelfStatus selfStatus;
    /**
     * Set only by `loadFromServer`. A status stored through `updateSelfStatus` keeps the older
     * timestamp and expires on that timer.
     */
    private Date lastUpdatedAt;

    public SelfStatusServiceImpl(Context context, Settings settings) {
        this.context = context;
        this.loader = new SelfStatusLoader(context, settings);
    }

    @Override
    public SelfStatus getSelfStatus(boolean forceReload) throws RequestExecutorException {
        // Loaded at t ms, the status expires at t+60000. A call at t+30000 returns the cache,
        // exactly t+60000 still does because `after` is strict, and t+60001 reloads.
        if (shouldReload() || forceReload) {
            return loadFromServer();
        } else {
            return selfStatus;
        }
    }

    private boolean shouldReload() {
        return selfStatus == null || statusIsTooOld();
    }

    private boolean statusIsTooOld() {
        if (lastUpdatedAt == null) {
            return true;
        }

        Date expiresAt = new Date(lastUpdatedAt.getTime() + MAX_SELF_STATUS_AGE_MS);
        Date now = new Date();
        return now.after(expiresAt);
    }

    /**
     * The loader result, even null, is cached with the current time. If the loader throws, neither
     * field changes.
     */
    private SelfStatus loadFromServer() throws RequestExecutorException {
        selfStatus = loader.getSelfStatus(true);
        lastUpdatedAt = new Date();
        return selfStatus;
    }

    @Override
    public void updateSelfStatus(SelfStatus newSelfStatus) {
        this.selfStatus = newSelfStatus;
    }

    @Override
    public void setPresenceAvailable() throws RequestExecutorException {
        // The server call comes first, so if it throws, the cached status keeps its old presence.
        loader.setPresenceAvailable();
        if (selfStatus != null) {
            selfStatus.setAvailable();
        }

    }

    @Override
    public void setPresenceUnavailable(AbsenceReason absenceReason, Date absenceTo, ForwardingElement forwardingElement)
            throws RequestExecutorException {
        loader.setPresenceUnavailable(absenceReason, absenceTo, forwardingElement);
        if (selfStatus != null) {
            selfStatus.setUnavailable(absenceReason, absenceTo, forwardingElement);
        }
    }

    @Override
    public void setOneNumberMode(OneNumberMode oneNumberMode) throws RequestExecutorException {
        loader.setOneNumberMode(oneNumberMode);
    }

    @Override
    public void setAlternativeNumber(String numberEntry) throws RequestExecutorException {
        loader.setAlternativeNumber(numberEntry);
        updateStatus(numberEntry);
    }

    /**
     * A null or empty number marks the alternative display number as `DISABLED`; any other value
     * becomes a new `AlternativeNumber`.
     */
    private void updateStatus(String numberEntry) {
        if (selfStatus == null) {
            return;
        }
        if (TextUtils.isEmpty(numberEntry)) {
            selfStatus.setAlternativeDisplayNumber(AlternativeNumber.DISABLED);
        } else {
            AlternativeNumber alternativeNumber = new AlternativeNumber(numberEntry);
            selfStatus.setAlternativeDisplayNumber(alternativeNumber);
        }
    }

    @Override
    public List<HuntGroup> setQueueState(String queueNumber, QueueState queueState) throws RequestExecutorException {
        List<HuntGroup> result = loader.setQueueState(queueNumber, queueState);
        // The server's returned list replaces the cached hunt groups, when a status is cached.
        updateStatus(result);

        return result;
    }

    @Override
    public List<HuntGroup> getQueueState(String queueNumber) throws RequestExecutorException {
        return loader.getQueueState(queueNumber);
    }

    @Override
    public List<HuntGroup> getAllQueues() throws RequestExecutorException {
        AgentComparator agentComparator = new AgentComparator();
        List<HuntGroup> allQueues = loader.getAllQueues();

        // Sorting is in place on the agent lists the loader returned.
        for (HuntGroup queue : allQueues) {
            Collections.sort(queue.agents, agentComparator);
        }

        return allQueues;
    }

    @Override
    public List<HuntGroup> getQueueForNumber(String number) throws RequestExecutorException {
        AgentComparator agentComparator = new AgentComparator();
        List<HuntGroup> queueForNumber = loader.getQueueForNumber(number);

        // A null or empty reply becomes an immutable empty list, so callers never get null.
        if (ListUtils.notNullOrEmpty(queueForNumber)) {
            for (HuntGroup queue : queueForNumber) {
                Collections.sort(queue.agents, agentComparator);
            }

            return queueForNumber;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void batchLogOffQueues() throws RequestExecutorException {
        loader.batchLogOffQueues();
    }

    @Override
    public List<HuntGroup> updateAgentQueueState(String agentNumber, String queueNumber, QueueState queueState)
            throws RequestExecutorException {
        return loader.updateAgentQueueState(agentNumber, queueNumber, queueState);
    }

    @Override
    public List<HuntGroup> batchLogOnQueues(List<HuntGroup> huntGroups) throws RequestExecutorException {
        // Null or empty input sends nothing and returns an empty list without touching the cache.
        // An empty or null server reply clears the cached hunt groups and returns an empty list.
        if (ListUtils.notNullOrEmpty(huntGroups)) {
            List<HuntGroup> result = loader.batchLogOnQueues(huntGroups);

            if (ListUtils.notNullOrEmpty(result)) {
                updateStatus(result);
                return result;
            } else {
                updateStatus(Collections.<HuntGroup>emptyList());
            }
        }

        return Collections.emptyList();
    }

    /**
     * Does nothing when no status is cached.
     */
    private void updateStatus(List<HuntGroup> huntGroups) {
        if (selfStatus != null) {
            selfStatus.setHuntGroups(huntGroups);
        }
    }

    @Override
    public SelfStatus getCurrentSelfStatus() {
        return selfStatus;
    }
}
