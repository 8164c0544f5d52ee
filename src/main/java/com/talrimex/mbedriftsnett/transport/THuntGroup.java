/*
 * Serializable hunt group state from THuntGroupParser. The boxed counts stay null when their tag
 * is absent, and agentsArray starts empty so agents can be appended.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;
import java.util.ArrayList;

public class THuntGroup implements Serializable {
	public String number;
	public String name;
	public Integer activeAgents;
	public Integer queuedCalls;
	public TQueueState state;
	public Integer totalAgents;

	public ArrayList<TAgent> agentsArray = new ArrayList<TAgent>();
}
