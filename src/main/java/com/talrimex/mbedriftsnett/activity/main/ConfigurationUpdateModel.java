/*
 * Refreshes the remote configuration in the background when the stored update time is past the
 * CachePolicy expiry, keeping one subscription that the owner disposes through disposeDisposable.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.content.Context;
import android.util.Log;

import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.CachePolicy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ConfigurationUpdateModel {
    private final CachePolicy cachePolicy = new CachePolicy();

    private final ConfigurationService configurationService;
    private final AndroidSettings settings;

    private Disposable disposable;

    ConfigurationUpdateModel(Context context) {
        settings = AndroidSettings.getInstance(context);
        this.configurationService = new ConfigurationService(context);
    }

    void updateLocalConfiguration() {
        // The policy is reloaded from settings on every call, so expiry reflects the last stored
        // update time.
        cachePolicy.setLastUpdate(settings.getConfigurationUpdateTime());
        if (cachePolicy.isCacheExpired()) {
            // Dropping any earlier subscription keeps at most one fetch in flight.
            disposeDisposable();
            // Without observeOn, both callbacks run on an io thread rather than the main thread;
            // the fetched configuration value itself is not used here.
            disposable = Observable.fromCallable(configurationService::getConfiguration).subscribeOn(Schedulers.io())
                    .subscribe(configuration -> {
                        onConfigurationFetched();
                    }, throwable -> {
                        onConfigurationError((Exception) throwable);
                    });
        }
    }

    private void onConfigurationFetched() {

    }

    private void onConfigurationError(Exception e) {
        Log.w("ConfigurationUpdate", "Failed fetching configuration", e);
    }

    public void disposeDisposable() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
}
