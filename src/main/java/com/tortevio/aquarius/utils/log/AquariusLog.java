/*
 * Supplies the fixed package-name log tag to LogBase through getLogTag.
 */
package com.tortevio.aquarius.utils.log;

public class AquariusLog extends LogBase {
	@Override
	public String getLogTag() {
		return "com.tortevio.aquarius";
	}

}
