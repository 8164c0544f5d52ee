/*
 * Converts a transport hunt group into a domain HuntGroup, including its queue state and, when
 * present, its agent list.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.transport.THuntGroup;

class HuntGroupMarshaller {
    public static HuntGroup toHuntGroup(THuntGroup tHuntGroup) {
        if (tHuntGroup == null) {
            return null;
        }
        HuntGroup huntGroup = new HuntGroup();
        // The boxed counts (active agents, queued calls, total agents) are copied only when
        // non-null, so a missing count keeps HuntGroup's own default.
        if (tHuntGroup.activeAgents != null) {
            huntGroup.activeAgents = tHuntGroup.activeAgents;
        }
        huntGroup.name = tHuntGroup.name;
        huntGroup.number = tHuntGroup.number;
        if (tHuntGroup.queuedCalls != null) {
            huntGroup.queuedCalls = tHuntGroup.queuedCalls;
        }
        huntGroup.state = QueueStateMarshaller.toQueueState(tHuntGroup.state);
        if (tHuntGroup.totalAgents != null) {
            huntGroup.totalAgents = tHuntGroup.totalAgents;
        }
        // Agents are converted only when the array is present. Otherwise huntGroup.agents keeps
        // its default.
        if (tHuntGroup.agentsArray != null) {
            huntGroup.agents = AgentMarshaller.toAgentsArray(tHuntGroup.agentsArray);
        }
        return huntGroup;
    }
}
