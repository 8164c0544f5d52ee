package com.tortevio.aquarius_http.config;

import com.tortevio.aquarius_http.exception.UnmarshalException;

import java.io.InputStream;

/**
 * Class which handles conversion from the given (response) stream into a specific type.
 *
 * Each extending class has to implement a specific implementation on how to convert the stream
 * into specific types or objects. This method is generic since there might be specific
 * conversions depending on your server API (such as encrypting/decrypting, normalizing a particular
 * stream type, etc.), but it can also be a method used when you know upfront what type of response
 * from server you'll get.
 */
public interface Marshaller {


    /**
     * Read the Object from the given stream.
     *
     * @param stream Stream to convert into an object.
     * @return Objects representation of the given stream.
     */
    Object unmarshal(InputStream stream) throws UnmarshalException;

}
