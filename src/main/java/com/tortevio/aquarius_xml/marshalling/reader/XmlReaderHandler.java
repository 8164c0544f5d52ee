package com.tortevio.aquarius_xml.marshalling.reader;

/**
 * Defines objects that implement their own series of xml parsing.
 * 
 */
public interface XmlReaderHandler<T> {

	/**
	 * Read an object using the given source reader
	 * 
	 * @param reader
	 *            to read from
	 * @return An instance of the read object
	 * @throws ReaderException
	 *             In case an error occured.
	 */
	T read(final XmlReader reader) throws ReaderException;

}
