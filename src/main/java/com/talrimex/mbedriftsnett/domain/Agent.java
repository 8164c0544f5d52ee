package com.talrimex.mbedriftsnett.domain;

import com.talrimex.mbedriftsnett.utils.NameHelper;

import java.io.Serializable;

/**
 * An agent (operator) of a hunt group, with the agent's state in that group.
 */
public class Agent implements Cloneable, Serializable {

    public String number;
    public String firstName;
    public String lastName;
    public QueueState queueState;
    public transient ContactPresence contactPresence;

    public static Agent clone(Agent originalAgent) {
        try {
            return (Agent) originalAgent.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getFullName() {
        return NameHelper.toFullName(firstName, lastName);
    }
}
