/*
 * Copies a transport agent list into domain Agent objects, keeping the input order, with the queue
 * state converted by QueueStateMarshaller.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.transport.TAgent;

import java.util.ArrayList;

/**
 * Marshaller for Agent transport object.
 */
public class AgentMarshaller {
    /**
     * The input list must be non-null. An empty input gives a new empty list.
     */
    public static ArrayList<Agent> toAgentsArray(ArrayList<TAgent> arrayList) {
        ArrayList<Agent> agents = new ArrayList<Agent>();
        for (TAgent tAgent : arrayList) {
            Agent agent = new Agent();
            agent.number = tAgent.number;
            agent.firstName = tAgent.firstName;
            agent.lastName = tAgent.lastName;
            agent.queueState = QueueStateMarshaller.toQueueState(tAgent.state);
            agents.add(agent);
        }
        return agents;
    }
}
