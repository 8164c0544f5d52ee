/*
 * Turns a reply body stream into an object, raising UnmarshalException when parsing fails.
 */
package com.tortevio.aquarius.net;

import java.io.InputStream;

public interface Marshaller {
    Object unmarshal(InputStream content) throws UnmarshalException;
}
