package com.talrimex.mbedriftsnett;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.talrimex.mbedriftsnett.autosearch.PhoneStateListener;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ForegroundServiceMockNotification;
import com.talrimex.mbedriftsnett.utils.UserHelper;

/**
 * Service automatically searching phone book while phone call is in process.
 * Service is used to allow functionality even in non-activity period.
 * User (Activity) can check status of this service and set need value.
 * User (any client of this service) can check if service is running and bind to it to get phone number.
 */
public class AutoSearchService extends Service {

    private PhoneStateListener phonestateListener;

    @Override
    public void onCreate() {
        Crashlytics.log(Log.DEBUG, "AutoSearchService", "onCreate()");
        super.onCreate();
        ForegroundServiceMockNotification.mock(this);

        boolean isAutoSearchEnabled = AndroidSettings.getInstance(this).isAutoSearchEnabled();
        boolean isUserRegistered = UserHelper.isRegistered(this);

        if (!isAutoSearchEnabled) {
            Crashlytics.log(Log.WARN, "AutoSearchService", "AutoSearchService not started" +
                    " - isAutoSearchEnabled:" + isAutoSearchEnabled + ", isUserRegistered:" + isUserRegistered);
            stopSelf();
        } else {
            setupListeners();
            Crashlytics.log(Log.INFO, "AutoSearchService", "AutoSearchService created" +
                    " - isAutoSearchEnabled:" + isAutoSearchEnabled + ", isUserRegistered:" + isUserRegistered);
        }

    }

    private void setupListeners() {
        phonestateListener = new PhoneStateListener(this);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(phonestateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            Crashlytics.logException(new Exception("TelephonyManager received from getSystemServices was 'null'"));
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return exposedBinder;
    }

    private final IAutoSearchService.Stub exposedBinder = new IAutoSearchService.Stub() {

        /**
         * Checks if phonestateListener will autosearch for the current state.
         * Returns true if phonestateListener will autosearch
         * Returns false if AutoSearch is disabled
         *
         * @return true if phonestateListener will autosearch
         * @throws RemoteException
         */
        @Override
        public boolean willAutoSearch() throws RemoteException {
            boolean ret = false;
            if (UserHelper.isRegistered(AutoSearchService.this)
                    && phonestateListener != null
                    && phonestateListener.willAutoSearch()) {
                ret = true;
            }
            Crashlytics.log(Log.DEBUG, "IAutoSearchService", "IAutoSearchService binder, will autosearch: "+ret);
            return ret;
        }

        /**
         * Returns number for current call in progress (returns null, when no call in progress)
         *
         * @return number for current call in progress (or null)
         * @throws RemoteException
         */
        @Override
        public String getCurrentNumber() throws RemoteException {
            return phonestateListener != null ? phonestateListener.getCurrentNumber() : null;
        }

        /**
         * Returns true if call is in progress.
         * Both for outgoing and incoming calls.
         *
         * @return <code>true</code> if call is in progress; otherwise <code>false</code>.
         * @throws RemoteException
         */
        @Override
        public boolean isInCall() throws RemoteException {
            return phonestateListener != null && phonestateListener.isInCall();
        }

        /**
         * Returns true if call was received, so it is incoming call in progress.
         * Return false if no call in progress or call is outgoing.
         *
         * @return <code>true</code> if call is incoming.
         * @throws RemoteException
         */
        @Override
        public boolean isIncomingCall() throws RemoteException {
            return phonestateListener != null && phonestateListener.isIncomingCall();
        }
    };

    @Override
    public void onDestroy() {
        Crashlytics.log(Log.DEBUG, "AutoSearchService", "onDestroy()");

        /** stop state listener */
        if (phonestateListener != null) {
            phonestateListener.stop();

            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                telephony.listen(phonestateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        super.onDestroy();
    }
}
