/*
 * Client side of a bound connection to AutoSearchService, addressed by an explicit package and
 * class name. connect binds through the application context, and the framework callbacks then set
 * or clear the proxy in service. Each interface method forwards directly to that proxy, so callers
 * should check isConnected first, since service is null before connection and after disconnection.
 * Security and null-pointer failures from binding or unbinding are logged rather than rethrown.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talrimex.mbedriftsnett.IAutoSearchService;

public class RemoteAutoSearchService implements ServiceConnection, IAutoSearchService {

	private IAutoSearchService service;

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Converts the raw binder into a typed proxy. The same call works whether the service runs
		// in this process or another one.
		service = IAutoSearchService.Stub.asInterface(binder);
		Crashlytics.log(Log.DEBUG, "RemoteAutoSearchService", "Connected to: " + name);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
		Crashlytics.log(Log.DEBUG, "RemoteAutoSearchService", "Disconnected from: " + name);
	}

	public void connect(Context context) {
		Intent bindIntent = new Intent();
		bindIntent.setClassName("com.talrimex.mbedriftsnett",
				"com.talrimex.mbedriftsnett.AutoSearchService");

		try {
			// Binding through the application context ties the connection to the application
			// rather than to the caller's own lifecycle. BIND_AUTO_CREATE starts the service if it
			// is not running.
			context.getApplicationContext().bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
		} catch(SecurityException se) {
			Crashlytics.logException(se);
		} catch(NullPointerException npe) {
			Crashlytics.logException(npe);
		}
	}

	public boolean isConnected() {
		return service != null;
	}

	public void disconnect(Context context) {
		try {
			context.getApplicationContext().unbindService(this);
		} catch(SecurityException se) {
			Crashlytics.logException(se);
		} catch(NullPointerException npe) {
			Crashlytics.logException(npe);
		}
	}

	@Override
	public boolean willAutoSearch() throws RemoteException {
		return service.willAutoSearch();
	}

	@Override
	public String getCurrentNumber() throws RemoteException {
		return service.getCurrentNumber();
	}

	@Override
	public boolean isInCall() throws RemoteException {
		return service.isInCall();
	}

	@Override
	public boolean isIncomingCall() throws RemoteException {
		return service.isIncomingCall();
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
