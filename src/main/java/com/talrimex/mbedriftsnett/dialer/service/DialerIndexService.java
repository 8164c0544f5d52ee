/*
 * Rebuilds the dialer's contact lookup database on a background worker each time an intent
 * arrives. IntentService runs onHandleIntent on its own worker thread, one intent at a time, so
 * back-to-back requests queue rather than overlap. The facade is created in onCreate, which runs
 * before any intent is handled. It is started by the broadcast receiver in this package, which the
 * periodic alarm fires.
 */
package com.talrimex.mbedriftsnett.dialer.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;

import com.talrimex.mbedriftsnett.dialer.database.DialerEntryFacade;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.utils.Log;

public class DialerIndexService extends IntentService {

    private final Log logger = new Log();
    private DialerEntryFacade facade;

    public DialerIndexService() {
        super(DialerIndexService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        facade = new DialerEntryFacade(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.d("Dialer: constructing lookup database");
        // Without READ_CONTACTS the request is dropped and nothing is built or retried here; the
        // next alarm delivery checks the permission again.
        if (PermissionHelper.havePermission(getBaseContext(), Manifest.permission.READ_CONTACTS)) {
            facade.constructLookupDatabase();
        }
    }
}
