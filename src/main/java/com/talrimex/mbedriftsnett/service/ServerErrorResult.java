/*
 * Failed result DefaultTaskCallback builds for a SERVICE_UNAVAILABLE service code.
 */
package com.talrimex.mbedriftsnett.service;

import com.tortevio.aquarius.net.ServiceResult;

/*
 * Indicates a server error 
 */
public class ServerErrorResult implements ServiceResult {

	@Override
	public boolean wasSuccess() {
		return false;
	}

}
