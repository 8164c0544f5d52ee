/*
 * Callback that receives a SelfStatus each time it is updated.
 */
package com.talrimex.mbedriftsnett.status;

import com.talrimex.mbedriftsnett.domain.SelfStatus;

public interface SelfStatusListener
{
	public void onSelfStatusUpdated(SelfStatus selfStatus);
}
