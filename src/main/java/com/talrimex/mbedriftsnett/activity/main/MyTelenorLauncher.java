package com.talrimex.mbedriftsnett.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrimex.mbedriftsnett.R;

/**
 * Opens the operator's self-service app, or its web page where the app is not installed.
 */
class MyTelenorLauncher {

    static void launchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getString(R.string.self_service_app_package));
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.self_service_web_url)));
        }
        context.startActivity(intent);
    }
}
