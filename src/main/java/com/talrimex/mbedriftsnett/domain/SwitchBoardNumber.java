package com.talrimex.mbedriftsnett.domain;

/**
 * Represents a switchboard phone number.
 */
public class SwitchBoardNumber {
	public String number;
	public String name;
}
