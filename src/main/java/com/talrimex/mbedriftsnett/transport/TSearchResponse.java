/*
 * Result of a search: status, paging details and the matching number entries.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TSearchResponse implements Serializable
{
	public TSearchResponseStatus Status;
	
	public TPageStatus PageStatus;
	
	public TNumberEntry[] NumberEntry;
}
