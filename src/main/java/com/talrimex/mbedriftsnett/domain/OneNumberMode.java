package com.talrimex.mbedriftsnett.domain;

public enum OneNumberMode {
	/**
	 * If you call the OneNumber, your user's office facility will ring first, then the
	 * app will ring.
	 */
	SERIAL,

	/**
	 * If you call the OneNumber, your user's office facility and the
	 * app will ring at the same time.
	 */
	PARALLEL
}
