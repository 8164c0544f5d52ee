package com.talrimex.mbedriftsnett.transport;

public class TCustomField {
	public String label;
	public String value;
}
