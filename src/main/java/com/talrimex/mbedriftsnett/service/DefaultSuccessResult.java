/*
 * Always-successful result, returned by DefaultTaskCallback when no error is found.
 */
package com.talrimex.mbedriftsnett.service;

import com.tortevio.aquarius.net.ServiceResult;

public class DefaultSuccessResult implements ServiceResult {

	@Override
	public boolean wasSuccess() {
		return true;
	}

}
