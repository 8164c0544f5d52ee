package com.tortevio.aquarius.net.evo;

import com.tortevio.aquarius.net.Request;

import java.lang.reflect.Type;

/**
 * Executes a request and parses the response contents into an object of the given type.
 */
public interface RequestExecutor<T> {

    /**
     * Executes a request and parses the response contents into an object of the given type.
     * This may be a long operation, must be run off the UI thread.
     *
     * @param statusRequest     the request object
     * @param type              the type to convert the response contents into
     * @return                  the response contents, parsed and converted into the given type
     * @throws RequestExecutorException if an error occurs
     */
    public T execute(Request statusRequest, Type type) throws RequestExecutorException;

}
