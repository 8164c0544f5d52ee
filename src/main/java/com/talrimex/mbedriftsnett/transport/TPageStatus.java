/*
 * Paging details of a result: start, page size, returned and total counts.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;

public class TPageStatus implements Serializable
{
	public int StartIndex;

	public int PageSize;

	public int ReturnedCount;

	public int TotalCount;
}
