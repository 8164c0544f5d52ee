/*
 * Each call returns a new GoogleCloudMessageFacade bound to the given context.
 */
package com.talrimex.mbedriftsnett.push.generic;

import android.content.Context;

public class CloudMessageFacadeFactory {
    public static CloudMessageFacade create(Context context) {
        return new GoogleCloudMessageFacade(context);
    }
}
