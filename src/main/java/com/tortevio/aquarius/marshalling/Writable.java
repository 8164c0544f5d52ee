/*
 * Serializes one value of type T by calling methods on the given Writer.
 */
package com.tortevio.aquarius.marshalling;

import com.tortevio.aquarius.marshalling.writer.Writer;

public interface Writable<T> {

    void write(T writable, Writer writer);

}
