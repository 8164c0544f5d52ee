package com.tortevio.aquarius_xml.marshalling;

import com.tortevio.aquarius_xml.marshalling.writer.Writer;

/**
 * Defines objects that implement their own series of xml formatting.
 * 
 */
public interface Writable<T> {

	/**
	 * Write the given object and use the given writer for this.
	 * 
	 * @param element
	 *            Element to write
	 * @param writer
	 *            Writer instance to be used
	 */
	void write(T element, Writer writer);

}
