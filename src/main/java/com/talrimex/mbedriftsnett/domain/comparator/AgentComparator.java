package com.talrimex.mbedriftsnett.domain.comparator;

import com.talrimex.mbedriftsnett.domain.Agent;

import java.util.Comparator;

/**
 * Class for comparing two agents based on their queue state. The ordering of the agents is
 * reversed.
 */
public class AgentComparator
    implements Comparator<Agent>{

    @Override
    public int compare(Agent lhs, Agent rhs) {
        if (lhs == null || rhs == null) {
            return 0;
        }
        if (lhs.queueState == null || rhs.queueState == null) {
            return 0;
        }
        return (rhs.queueState.compareTo(lhs.queueState));
    }
}
