/*
 * Failed result DefaultTaskCallback builds when a service reply's code is ACTIVATION_REQUIRED.
 */
package com.talrimex.mbedriftsnett.service;

import com.tortevio.aquarius.net.ServiceResult;

/*
 * An unauthorized request
 */

public class UnauthorizedErrorResult implements ServiceResult {

	@Override
	public boolean wasSuccess() {
		return false;
	}

}
