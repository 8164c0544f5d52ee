package com.talrimex.mbedriftsnett.push.generic;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

public interface PushTokenRegistrationService {
    /**
     * Registers pushToken to some push service.
     * @param gcmRegistrationId Push token to register
     * @throws com.tortevio.aquarius_http.exception.RequestExecutorException
     */
    void registerPushToken(String gcmRegistrationId) throws RequestExecutorException;
}
