/*
 * Reads a response body stream into a value of the given target type.
 */
package com.tortevio.aquarius_http.response;

import java.io.InputStream;
import java.lang.reflect.Type;

public interface ResponseStreamConverter<T> {
	T read(InputStream inputStream, Type targetType) throws ResponseStreamConverterException;
}
