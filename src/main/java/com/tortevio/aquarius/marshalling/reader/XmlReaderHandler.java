/*
 * Builds a T by pulling events from the given XmlReader.
 */
package com.tortevio.aquarius.marshalling.reader;

public interface XmlReaderHandler<T> {
    T read(XmlReader reader) throws ReaderException;
}
