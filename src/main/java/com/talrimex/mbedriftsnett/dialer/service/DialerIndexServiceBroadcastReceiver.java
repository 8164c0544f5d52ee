/*
 * Starts DialerIndexService when the explicit index broadcast arrives, copying the broadcast's
 * action onto the service intent.
 */
package com.talrimex.mbedriftsnett.dialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DialerIndexServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, DialerIndexService.class);
        service.setAction(intent.getAction());
        context.startService(service);
    }
}
