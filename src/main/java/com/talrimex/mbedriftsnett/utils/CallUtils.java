package com.talrimex.mbedriftsnett.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import io.reactivex.disposables.Disposable;

/**
 * Places phone calls.
 */
public final class CallUtils {

    private static Disposable disposable;

    private CallUtils() {
    }

    /**
     * Calls the number.
     *
     * @throws PermissionException when the app may not place calls; the caller asks for the permission
     */
    public static void callNumber(Context context, String number) throws PermissionException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            throw new PermissionException();
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void disposeDisposable() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
