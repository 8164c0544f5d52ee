/*
 * Turns an HTTP response stream into an object with a CodeMonkeyMarshaller, through a shared
 * instance that is created lazily. read ignores the requested Type, so the marshaller alone
 * decides what is produced. Any UnmarshalException is rethrown as
 * ResponseStreamConverterException, with the original exception as its cause.
 */
package com.talrimex.mbedriftsnett.push;

import com.tortevio.aquarius.net.Marshaller;
import com.tortevio.aquarius.net.UnmarshalException;
import com.tortevio.aquarius.net.evo.ResponseStreamConverter;
import com.tortevio.aquarius.net.evo.ResponseStreamConverterException;
import com.talrimex.mbedriftsnett.CodeMonkeyMarshaller;

import java.io.InputStream;
import java.lang.reflect.Type;

public class MBResponseStreamConverter implements ResponseStreamConverter {
    private static ResponseStreamConverter INSTANCE = null;

    private final Marshaller marshaller;

    /**
     * Builds the instance on the first call and returns it afterwards; the public constructor
     * still lets callers make separate ones.
     */
    public static ResponseStreamConverter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MBResponseStreamConverter();
        }

        return INSTANCE;
    }

    public MBResponseStreamConverter() {
        marshaller = new CodeMonkeyMarshaller();
    }

    @Override
    public Object read(InputStream inputStream, Type type) throws ResponseStreamConverterException {
        try {
            return marshaller.unmarshal(inputStream);
        } catch (UnmarshalException e) {
            throw new ResponseStreamConverterException("An error occured while unmarshalling.", e);
        }
    }
}
