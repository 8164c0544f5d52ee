package com.talrimex.mbedriftsnett.push.generic;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

import java.io.IOException;

/**
 * Some methods to make life easier when handling Google Cloud Messaging registration
 */
public interface CloudMessageFacade {
    /**
     * Updates the gcm registration token if the current token has expired.
     * @param projectNumber The google developer API project number
     * @param registrationService Webservice to post new token to
     * @throws java.io.IOException
     * @throws com.tortevio.aquarius_http.exception.RequestExecutorException
     */
    void updateTokenIfRequired(String projectNumber, PushTokenRegistrationService registrationService) throws IOException, RequestExecutorException;
}
