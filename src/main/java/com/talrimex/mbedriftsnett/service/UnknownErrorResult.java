package com.talrimex.mbedriftsnett.service;

import com.tortevio.aquarius.net.ServiceResult;

/*
 * An unknown error, generally a HTTP error that could not be 
 * mapped to any other error.
 */
public class UnknownErrorResult implements ServiceResult {

    private Object error;

    public UnknownErrorResult(Object error) {
        this.error = error;
    }

    @Override
    public boolean wasSuccess() {
        return false;
    }

    public Object getError() {
        return error;
    }
}
