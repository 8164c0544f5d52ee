/*
 * Builds an AndroidAsyncClient from a ConnectionConfig over the AndroidSettings instance for the
 * given context and an AndroidErrorHandler bound to that same context, making a new config and
 * handler on each call.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;

import com.tortevio.aquarius.net.AndroidAsyncClient;
import com.tortevio.aquarius.net.AsyncClient;
import com.talrimex.mbedriftsnett.AndroidErrorHandler;
import com.talrimex.mbedriftsnett.ErrorHandler;

public class AsyncClientFactory {

    public static AsyncClient createAsyncClient(Context context) {
        ConnectionConfig connectionConfig = new ConnectionConfig(AndroidSettings.getInstance(context));
        ErrorHandler errorHandler = new AndroidErrorHandler(context);

        return new AndroidAsyncClient(connectionConfig, errorHandler);
    }

}
