/*
 * Fragment version of the settings screen, which adds auto-search and battery-optimisation
 * handling to the clear-data, terms, version and language settings. Preferences are inflated and
 * configured in onActivityCreated. The change listener lives between onResume and onPause and
 * reacts to two keys. For language it shows a confirmation dialog, fetches configuration in the
 * background, then relaunches the app or rolls back. For auto-search it starts or stops
 * AutoSearchService and asks for phone and overlay permissions. A phone-permission grant only sets
 * needToShowPermissionDialog, and the overlay dialog follows on the next onResume, which also
 * recolours the battery-optimisation summary.
 */
package com.talrimex.mbedriftsnett.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.AutoSearchService;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.terms.ViewTermsActivity;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.DozeWhitelistManager;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.UserHelper;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MBPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        AutoSearchOverdrawCallback {
    /**
     * Request codes: CLEAR_USERDATA_REQUEST is matched in onActivityResult,
     * REQUEST_OVERLAY_PERMISSION goes with the system overlay settings screen, and
     * REQUEST_PERMISSION_PHONE_STATE with the runtime permission request.
     */
    private static final int CLEAR_USERDATA_REQUEST = 0;
    private static final int REQUEST_OVERLAY_PERMISSION = 1;
    private static final int REQUEST_PERMISSION_PHONE_STATE = 111;

    private ProgressDialog progressDialog;
    private ConfigurationTask configurationTask;
    /**
     * Set false while revertLanguageSetting rewrites the list value, so the change event that
     * write fires opens no second confirmation dialog.
     */
    private boolean userInitiatedLanguageChange = true;
    /**
     * Language code read from AndroidSettings; it picks the list index and is written back on
     * cancel, on failure, or on destroy while the task is still running.
     */
    private String currentLanguagePrefix;
    /**
     * Set only when every requested phone permission was granted; read and cleared in
     * showPermissionFragmentIfNecessary on the next onResume.
     */
    private boolean needToShowPermissionDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences must be inflated first, because each configure method below looks its
        // preference up by key.
        addPreferencesFromResource(R.xml.settings);
        configurePreferenceElements();
        configureAutoSearchPosition();
    }

    private void configurePreferenceElements() {
        configureClearUserDataPref();
        configureTermsPref();
        conigureAppVersionPref();
        configureBatteryOptimalizationPreference();
        configureLanguagePref();
    }

    private void configureClearUserDataPref() {
        findPreference(getString(R.string.settings_key_clearUserData)).setOnPreferenceClickListener(preference -> {
            startActivityForResult(confirmClearUserdataIntent(), CLEAR_USERDATA_REQUEST);
            return true;
        });
    }

    private void configureTermsPref() {
        Preference termsPref = findPreference(getString(R.string.settings_key_terms));
        termsPref.setSummary(getString(R.string.settings_application_terms_summary, getString(R.string.app_name)));
        termsPref.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(getActivity(), ViewTermsActivity.class));
            return true;
        });
    }

    private void conigureAppVersionPref() {
        Preference applicationVersionPref = findPreference(getString(R.string.settings_key_applicationVersion));
        applicationVersionPref.setTitle(getString(R.string.settings_application_version) + " 4.1.12");
        applicationVersionPref.setSummary("prod");
    }

    private void configureBatteryOptimalizationPreference() {
        // Where doze does not apply, the battery preference is removed from the auto-search
        // category. Otherwise it gets a click handler, and onResume fills in its summary.
        if (!new DozeWhitelistManager(getActivity()).isDozeApplicable()) {
            removeBatteryPreference(R.string.settings_key_autosearch_category, R.string
                    .settings_key_battery_optimalization_enabled);
        } else {
            setPreferenceClickListener(R.string.settings_key_battery_optimalization_enabled);
        }
    }

    private void configureLanguagePref() {
        // Re-read from settings on each call, so after revertLanguageSetting it holds the restored
        // code. The locale override is applied before the list index is chosen.
        currentLanguagePrefix = AndroidSettings.getInstance(getActivity()).getCurrentLanguageCode();
        LanguageHelper.overrideSystemLocale(getActivity());
        ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.settings_key_changeLanguage));
        languagePreference.setValueIndex(getValueIndex());
    }

    private void removeBatteryPreference(int categoryKeyResId, int preferenceKeyResId) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(categoryKeyResId));
        // The preference is removed through the category that holds it.
        category.removePreference(findPreference(getString(preferenceKeyResId)));
    }

    private void setPreferenceClickListener(int keyResId) {
        getPreferenceScreen().findPreference(getString(keyResId)).setOnPreferenceClickListener(preference -> {
            // The listener is attached only to the battery key, so this check matches its clicks;
            // returning true marks the click as handled.
            if (keyEquals(preference.getKey(), R.string.settings_key_battery_optimalization_enabled)) {
                handleBatteryOptimalizationClick();
                return true;
            }
            return false;
        });
    }

    private boolean keyEquals(String key, int resId) {
        return key.equals(getString(resId));
    }

    private void handleBatteryOptimalizationClick() {
        new DozeWhitelistManager(getActivity()).createAndFireIntent();
    }

    private void configureAutoSearchPosition() {
        String key = getString(R.string.settings_key_autosearchPosition);
        ListPreference pref = (ListPreference) getPreferenceScreen().findPreference(key);
        // Only when nothing is stored yet does the second entry (index 1) become the default; an
        // existing choice is kept.
        if (pref.getValue() == null) {
            pref.setValueIndex(1);
        }
    }

    private Intent confirmClearUserdataIntent() {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_TEXT_TITLEBAR", getString(R.string.app_name));
        bundle.putString("EXTRA_TEXT_CONTENT", getString(R.string.settings_userdata_summary));
        bundle.putString("EXTRA_TEXT_CONFIRM", getString(R.string.common_delete_cap));

        Intent intent = new Intent(getActivity(), ConfirmActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK from ConfirmActivity for this request; a cancelled confirmation
        // leaves all data in place.
        if (requestCode == CLEAR_USERDATA_REQUEST && resultCode == Activity.RESULT_OK) {
            UsageTracking.actionLogout();
            UserHelper.clearAllUserData(getActivity());
            // After the wipe, the selected language is reset to the device locale's language code;
            // for example, an English locale gives en.
            AndroidSettings.getInstance(getActivity()).setSelectedLanguage(Locale.getDefault().getLanguage());
            startActivity(createStartupLoginIntent());
            Toast.makeText(getActivity(), getString(R.string.settings_userdata_deleted), Toast.LENGTH_SHORT).show();
            // The host activity is finished, not just this fragment, so Back does not return to
            // settings.
            getActivity().finish();
        }
    }

    private Intent createStartupLoginIntent() {
        Intent intent = new Intent(getActivity(), StartupActivity.class);
        intent.putExtra("EXTRA_TRY_NETWORK", false);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        // Shows the overlay dialog deferred from onRequestPermissionsResult, if one is pending.
        showPermissionFragmentIfNecessary();
        // The summary is refreshed on every resume, so coming back from the battery settings
        // screen shows the current state.
        setOptimalizationPreferenceText(R.string.settings_key_autosearch_category,
                R.string.settings_key_battery_optimalization_enabled, new DozeWhitelistManager(getActivity()));
    }

    private void showPermissionFragmentIfNecessary() {
        // The overlay dialog appears only if the flag is set and drawing over other apps is still
        // not allowed. The flag is cleared either way, so one grant yields the dialog at most
        // once.
        if (needToShowPermissionDialog) {
            if (canNotDrawOverlays()) {
                showAutosearchWindowsPermissionDialog();
            }
            needToShowPermissionDialog = false;
        }
    }

    private void setOptimalizationPreferenceText(int categoryKeyResId, int preferenceKeyResId, DozeWhitelistManager
            dozeWhitelistManager) {
        if (dozeWhitelistManager.isDozeApplicable()) {
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(categoryKeyResId));
            Preference pref = category.findPreference(getString(preferenceKeyResId));
            Spannable summarySpannable;
            // The colour covers the whole summary: red text while doze is active, the app's blue
            // colour otherwise.
            if (dozeWhitelistManager.dozeIsActive()) {
                summarySpannable = new SpannableString(getString(R.string.auto_battery_optimalization_on_subtext));
                summarySpannable.setSpan(new ForegroundColorSpan(Color.RED), 0, summarySpannable.length(), 0);
            } else {
                summarySpannable = new SpannableString(getString(R.string.settings_battery_optimalization_off_subtext));
                summarySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blue)), 0,
                        summarySpannable.length(), 0);
            }
            pref.setSummary(summarySpannable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Here super.onDestroy runs first. cancel(true) returns true only for a task that had not
        // finished, and the language stored for it is then rolled back.
        if (configurationTask != null && configurationTask.cancel(true)) {
            AndroidSettings.getInstance(getActivity()).setSelectedLanguage(currentLanguagePrefix);
        }
        if (progressDialog != null) {
            dismissDialog();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.settings_key_changeLanguage))) {
            if (shouldGetConfirmation()) {
                openLanguageDialog(sharedPreferences.getString(key, getString(R.string.settings_language_no_prefix)));
            }
        } else if (key.equals(getString(R.string.settings_key_autosearchOnOff))) {
            // Toggling auto-search starts AutoSearchService as a foreground service when enabled,
            // or stops it when disabled. The enabled state is read from AndroidSettings, not from
            // the changed key.
            Intent autoSearchService = new Intent(getActivity(), AutoSearchService.class);
            if (AndroidSettings.getInstance(getActivity()).isAutoSearchEnabled()) {
                ContextCompat.startForegroundService(getActivity(), autoSearchService);
                // From Android M on, phone-state and call-log permissions are requested together
                // if either is missing, and the overlay step waits for the grant result. The
                // overlay dialog is shown at once only when both are already held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionHelper.noPermission(getActivity(), "android.permission.READ_PHONE_STATE")
                            || PermissionHelper.noPermission(getActivity(), "android.permission.READ_CALL_LOG")) {
                        requestPermissions(new String[]{"android.permission.READ_PHONE_STATE",
                                "android.permission.READ_CALL_LOG"}, REQUEST_PERMISSION_PHONE_STATE);
                    } else if (canNotDrawOverlays()) {
                        showAutosearchWindowsPermissionDialog();
                    }
                } else if (canNotDrawOverlays()) {
                    showAutosearchWindowsPermissionDialog();
                }
            } else {
                getActivity().stopService(autoSearchService);
            }
        }
    }

    private boolean canNotDrawOverlays() {
        // Overlay permission is a runtime setting only from M on, so older versions count as
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return !Settings.canDrawOverlays(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        if (requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            // Only a full grant arms the overlay dialog; a denial leaves the flag unset, so no
            // overlay prompt follows.
            boolean report = PermissionHelper.allGranted(grantResults);
            if (report) {
                needToShowPermissionDialog = true;
            }
        }
    }

    private void showAutosearchWindowsPermissionDialog() {
        // The host must be an AppCompatActivity, because the dialog is shown through its support
        // fragment manager. This fragment receives the OK and Cancel callbacks.
        AppCompatActivity supportActivity = (AppCompatActivity) getActivity();
        AutoSearchOverdrawDialogFragment dialog = new AutoSearchOverdrawDialogFragment();
        dialog.setCallback(this);
        dialog.show(supportActivity.getSupportFragmentManager(), "tag");
    }

    private boolean shouldGetConfirmation() {
        return userInitiatedLanguageChange;
    }

    private void openLanguageDialog(final String localePrefix) {
        // The dialog cannot be cancelled, so the user must choose. Cancel restores the previous
        // language, while OK stores the new one and starts the configuration request behind a
        // progress dialog.
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.settings_language_update_reset))
                .setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> revertLanguageSetting())
                .setPositiveButton(getString(R.string.common_ok), (dialog, which) -> {
                    startRequestConfigurationWithNewLanguage(localePrefix);
                    showProgressDialog();
                }).setCancelable(false).create().show();
    }

    private void revertLanguageSetting() {
        // The flag is lowered around the write so the change event it causes is ignored, then
        // raised again so later user choices still ask.
        userInitiatedLanguageChange = false;
        AndroidSettings.getInstance(getActivity()).setSelectedLanguage(currentLanguagePrefix);
        // Re-reads the restored code and resets the list index; that write fires the listener
        // while the flag is still false.
        configureLanguagePref();
        userInitiatedLanguageChange = true;
    }

    private int getValueIndex() {
        // Maps the stored code to a list index: the no-prefix resource string gives 0 and any
        // other code gives 1.
        if (currentLanguagePrefix.equals(getString(R.string.settings_language_no_prefix))) {
            return 0;
        }
        return 1;
    }

    private void startRequestConfigurationWithNewLanguage(final String newLocalePrefix) {
        // The new language is stored before the request so configuration is fetched for it;
        // onConfigurationFailure and onDestroy undo this write.
        AndroidSettings.getInstance(getActivity()).setSelectedLanguage(newLocalePrefix);
        configurationTask = new ConfigurationTask();
        TaskExecutor.threadPoolExecute(configurationTask);
    }

    private void onConfiguration() {
        restartApplication();
        dismissDialog();
    }

    private void onConfigurationFailure() {
        // Failure path, run on the UI thread: restore the previous language and list value, tell
        // the user, then remove the progress dialog.
        revertLanguageSetting();
        DialogFactory.showAlertDialog(getActivity(), getString(R.string.settings_language_update_failed), null);
        dismissDialog();
    }

    private void restartApplication() {
        // Relaunches the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // host, so screens are rebuilt with the new language.
        Intent intent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity()
        .getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private void showProgressDialog() {
        progressDialog = DialogFactory.createProgressDialog(getActivity(), getString(R.string.settings_language), getString
                (R.string.settings_language_updating));
        progressDialog.show();
    }

    private void dismissDialog() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Fetches configuration off the UI thread. An exception caught in doInBackground is kept in a
     * field and read in onPostExecute, on the UI thread, to pick success or failure.
     */
    private class ConfigurationTask extends AsyncTask<Object, Void, Configuration> {
        private RequestExecutorException exception;

        @Override
        protected Configuration doInBackground(Object... params) {
            ConfigurationService configurationService = new ConfigurationService(getActivity());
            try {
                // Only RequestExecutorException is caught; the outcome depends only on whether one
                // was caught, not on the returned Configuration.
                return configurationService.getConfiguration();
            } catch (RequestExecutorException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Configuration result) {
            if (exception != null) {
                onConfigurationFailure();
            } else {
                onConfiguration();
            }
        }
    }

    /**
     * OK in the overlay dialog opens the system screen where this package can be allowed to draw
     * over other apps.
     */
    @Override
    public void autoSearchOverdrawPermissionDialogOk() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity()
        .getPackageName())), REQUEST_OVERLAY_PERMISSION);
    }

    @Override
    public void autoSearchOverdrawPermissionDialogCancel() {
        // Do nothing
    }
}
