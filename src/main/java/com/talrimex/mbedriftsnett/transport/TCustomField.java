/*
 * Serializable label and value pair held in an entry's customFields list.
 */
package com.talrimex.mbedriftsnett.transport;

public class TCustomField implements java.io.Serializable {
	public String label;
	public String value;
}
