package com.talrimex.mbedriftsnett.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.dialer.database.DialerSqlDatabase;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.clicktocall.C2CDialogIntent;
import com.talrimex.mbedriftsnett.service.clicktocall.ClickToCallService;
import com.tortevio.aquarius.utils.PhoneUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Places phone calls.
 */
public final class CallUtils {

    private static Disposable disposable;

    private CallUtils() {
    }

    /**
     * Calls the number: through the switchboard (click-to-call) when roaming and both the configuration and the user
     * allow it, else directly.
     *
     * @throws PermissionException when the app may not place calls; the caller asks for the permission
     */
    public static void callNumber(Context context, String number) throws PermissionException {
        AndroidSettings settings = AndroidSettings.getInstance(context);
        if (useClickToCall(context, settings)) {
            clickToCall(context, settings, number);
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            throw new PermissionException();
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        registerCall(context.getApplicationContext(), number);
    }

    /** Counts the call, so that the dialer lists the most called numbers first. */
    private static void registerCall(final Context context, final String number) {
        Completable.fromAction(() -> DialerSqlDatabase.getInstance(context).registerCall(number))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, throwable -> { });
    }

    private static boolean useClickToCall(Context context, AndroidSettings settings) {
        Configuration configuration = settings.getConfiguration();
        return configuration != null && configuration.roamingClickToCall && settings.getClickToCallClientEnabled()
                && PhoneUtils.isRoaming(context);
    }

    private static void clickToCall(final Context context, Settings settings, final String number) {
        UsageTracking.actionC2C();
        final Dialog dialog = context instanceof Activity ? showClickToCallDialog(context, number) : null;
        final ClickToCallService service = new ClickToCallService(settings);
        disposeDisposable();
        disposable = Completable.fromAction(() -> service.call(number))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, throwable -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (throwable instanceof RequestExecutorException) {
                        new ErrorHandler(context).handleError((RequestExecutorException) throwable);
                    }
                });
    }

    /**
     * The "the switchboard calls you" dialog, closed by a {@link C2CDialogIntent#ACTION} broadcast.
     */
    private static Dialog showClickToCallDialog(final Context context, String number) {
        final Dialog dialog = DialogFactory.createClickToCallDialog(context, number);
        final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                dialog.dismiss();
            }
        };
        context.registerReceiver(closeReceiver, new IntentFilter(C2CDialogIntent.ACTION));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                context.unregisterReceiver(closeReceiver);
            }
        });
        final Application application = ((Activity) context).getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == context) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static void disposeDisposable() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
