/*
 * Hunt-group queue with its agents, call and agent counts, name, number and login state.
 */
package com.talrimex.mbedriftsnett.domain;

import android.content.Context;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.R;

import java.io.Serializable;
import java.util.ArrayList;

public class HuntGroup implements Cloneable, Serializable {

    public ArrayList<Agent> agents;
    public int queuedCalls;
    public int activeAgents;
    public int totalAgents = 0;
    public String name;
    public String number;
    public QueueState state;

    public HuntGroup() {
        agents = new ArrayList<Agent>();
    }

    /**
     * Object.clone is shallow, so the copy shares the agents list with the original. HuntGroup
     * implements Cloneable, so the catch does not run.
     */
    public static HuntGroup clone(HuntGroup originalHuntGroup) {
        try {
            return (HuntGroup) originalHuntGroup.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e); // Can never happen
        }
    }

    /**
     * Falls back to the number when the name is null or empty.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(name)) {
            return number;
        }
        return name;
    }

    public String getActiveAgentsFraction(Context context) {
        String argumentOne = String.valueOf(activeAgents);
        String argumentTwo = String.valueOf(totalAgents);
        return String.format(context.getString(R.string.queue_details_operators_text_value_format), argumentOne, argumentTwo);
    }

    public boolean isLoggedIn() {
        return state == QueueState.LOGGED_IN;
    }

    /**
     * Turns a null display name, meaning both name and number are missing or empty, into "" for
     * callers that cannot handle null.
     */
    public String getName() {
        return getDisplayName() != null ? getDisplayName() : "";
    }
}
