/*
 * Contract for reading and changing the user's own status: presence, one-number mode, alternative
 * display number and hunt-group queue membership. Server-backed methods throw
 * `RequestExecutorException`. `getCurrentSelfStatus` and `updateSelfStatus` do not throw, and in
 * `SelfStatusServiceImpl` they only read or replace the cached status. Queue methods return the
 * hunt-group list the server reports after the call.
 */
package com.talrimex.mbedriftsnett.service.status;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

import java.util.Date;
import java.util.List;

public interface SelfStatusService {
    /**
     * In `SelfStatusServiceImpl` this makes no request and returns null until a status has been
     * loaded or set.
     */
    SelfStatus getCurrentSelfStatus();

    /**
     * In `SelfStatusServiceImpl`, true bypasses a cached status that is still fresh.
     */
    SelfStatus getSelfStatus(boolean forceReload) throws RequestExecutorException;

    void updateSelfStatus(SelfStatus newSelfStatus);

    void setPresenceAvailable() throws RequestExecutorException;

    void setPresenceUnavailable(AbsenceReason absenceReason, Date absenceTo, ForwardingElement forwardingElement)
            throws RequestExecutorException;

    void setOneNumberMode(OneNumberMode oneNumberMode) throws RequestExecutorException;

    void setAlternativeNumber(String numberEntry) throws RequestExecutorException;

    List<HuntGroup> setQueueState(String queueNumber, QueueState queueState) throws RequestExecutorException;

    List<HuntGroup> getQueueState(String queueNumber) throws RequestExecutorException;

    List<HuntGroup> getAllQueues() throws RequestExecutorException;

    List<HuntGroup> getQueueForNumber(String number) throws RequestExecutorException;

    void batchLogOffQueues() throws RequestExecutorException;

    List<HuntGroup> updateAgentQueueState(String agentNumber, String queueNumber, QueueState queueState)
            throws RequestExecutorException;

    List<HuntGroup> batchLogOnQueues(List<HuntGroup> huntGroups) throws RequestExecutorException;
}
