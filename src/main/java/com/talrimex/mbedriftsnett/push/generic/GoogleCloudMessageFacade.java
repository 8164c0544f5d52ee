/*
 * Refreshes the push token only when the store reports it expired. It then asks Google Cloud
 * Messaging for a registration id, posts that id to the backend, and finally saves it locally.
 */
package com.talrimex.mbedriftsnett.push.generic;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Implementation of CloudMessageFacade for GCM
 */
public class GoogleCloudMessageFacade implements CloudMessageFacade {
    private final Context context;

    public GoogleCloudMessageFacade(Context context) {
        this.context = context;
    }

    private boolean tokenIsExpired() {
        return CloudMessageRegistrationIdStore.isExpired(context);
    }

    @Override
    public void updateTokenIfRequired(String gcmProjectNumber, PushTokenRegistrationService pushService) throws IOException, RequestExecutorException {
        if (tokenIsExpired()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String regid = gcm.register(gcmProjectNumber);
            // The id is saved only after both the GCM call and the backend post return without
            // throwing, so any failure leaves the entry expired and the next call retries.
            pushService.registerPushToken(regid);
            CloudMessageRegistrationIdStore.setRegistrationId(context, regid);
        }
    }
}
