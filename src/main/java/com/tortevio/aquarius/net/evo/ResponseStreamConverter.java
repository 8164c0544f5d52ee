package com.tortevio.aquarius.net.evo;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Converts a response HTTP message to an object of the type specified.
 */
public interface ResponseStreamConverter<T> {

    /**
     * Create objects from incoming http stream.
     *
     * @param response  the response stream to create objects from
     * @param type      the type of object to be returned as result
     * @return          an object as described by type, read from response
     * @throws ResponseStreamConverterException if object could not be created
     */
    public T read(InputStream response, Type type) throws ResponseStreamConverterException;

}
