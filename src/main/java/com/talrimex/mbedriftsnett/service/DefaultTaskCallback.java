package com.talrimex.mbedriftsnett.service;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.HttpResponseCode;
import com.tortevio.aquarius.net.ServiceResult;
import com.tortevio.aquarius.net.TaskCallback;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.transport.TErrorResponse;

/**
 * Default implementation for the handling of a TaskCallback.
 * <p/>
 * This implementation creates a ServiceResult based on the
 * AsyncHttpResponse. It exposes three errors to the code: an
 * unknown error (including http and service errors), an unauthorized
 * error and a server error. All other errors should be generic.
 */
public class DefaultTaskCallback implements TaskCallback {

    protected final ErrorHandler errorHandler;

    public DefaultTaskCallback(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        ServiceResult errorResponse = handleErrorResponse(response);
        return (errorResponse != null) ? errorResponse : new DefaultSuccessResult();

    }

    private ServiceResult handleErrorResponse(AsyncHttpResponse response) {
        final Object result = response.getResult();
        final Object error = response.getError();

        return (response.getCode() == HttpResponseCode.SUCCESS)
                ? ((result instanceof TErrorResponse) ? createServiceError((TErrorResponse) result) : null)
                : createHttpError(error);
    }

    private ServiceResult createServiceError(TErrorResponse error) {
        final String code = error.code;
        return "ACTIVATION_REQUIRED".equals(code) ? new UnauthorizedErrorResult()
                : "SERVICE_UNAVAILABLE".equals(code) ? new ServerErrorResult()
                : new UnknownErrorResult(error);
    }

    private ServiceResult createHttpError(Object error) {
        return new UnknownErrorResult(error);
    }

    @Override
    public void onSuccess(ServiceResult result) {
    }

    @Override
    public void onFailure(ServiceResult result) {
    }

}
