/*
 * Adds attribute lookup on the current start tag to Reader.
 */
package com.tortevio.aquarius.marshalling.reader;

public interface XmlReader extends Reader{

    abstract String getAttribute(String attrName);
}
