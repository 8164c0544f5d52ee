package com.tortevio.aquarius_xml.marshalling.reader;

/**
 * Defines a generic reader to read from text and serialize elements.
 * 
 */
public interface XmlReader extends Reader {

	/**
	 * Allows to read an attribute from the current xml element. This is done by
	 * looking for an attribute matching the given name, regardless of its
	 * namespace.
	 * 
	 * @param name
	 *            Attribute name to match
	 * @return The corresponding attribute or null if non was applied to the
	 *         current node.
	 */
	String getAttribute(String name);
}
