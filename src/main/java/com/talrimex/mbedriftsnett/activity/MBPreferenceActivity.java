/*
 * Settings screen built from the settings XML resource: it wires handlers for clearing user data,
 * viewing terms and showing the version, and it handles language changes. A language picked in the
 * list reaches onSharedPreferenceChanged, which is registered only between onResume and onPause
 * and asks for confirmation. On OK the new code is stored and a ConfigurationTask fetches
 * configuration on a pool thread behind a progress dialog. Success relaunches the app; failure
 * restores the previous language. The userInitiatedLanguageChange flag and currentLanguagePrefix
 * are shared state that let a revert rewrite the list value without reopening the dialog.
 */
package com.talrimex.mbedriftsnett.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.terms.ViewTermsActivity;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.UserHelper;

import java.util.Locale;

public class MBPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request code matched in onActivityResult to recognise the answer coming back from
     * ConfirmActivity.
     */
    private static final int CLEAR_USERDATA_REQUEST = 0;

    private ProgressDialog progressDialog;
    private ConfigurationTask configurationTask;
    /**
     * Set false while revertLanguageSetting rewrites the list value, so the change event caused by
     * that write does not open another confirmation dialog.
     */
    private boolean userInitiatedLanguageChange = true;
    /**
     * Language code in force when the screen opened; it picks the list index and is written back
     * on cancel, on failure, or when the activity is destroyed while the task is still running.
     */
    private String currentLanguagePrefix;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        UsageTracking.onPreferenceActivity();

        // Deletion is confirmed in a separate activity; its answer arrives in onActivityResult
        // under CLEAR_USERDATA_REQUEST.
        findPreference(getString(R.string.settings_key_clearUserData)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivityForResult(confirmClearUserdataIntent(), CLEAR_USERDATA_REQUEST);
                        return true;
                    }
                });

        Preference termsPref = findPreference(getString(R.string.settings_key_terms));
        termsPref.setSummary(getString(R.string.settings_application_terms_summary, getString(R.string.app_name)));
        termsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(MBPreferenceActivity.this, ViewTermsActivity.class));
                return true;
            }
        });

        Preference applicationVersionPref = findPreference(getString(R.string.settings_key_applicationVersion));
        // The title is the localised label with the fixed version text appended, and the summary
        // is the fixed text prod.
        applicationVersionPref.setTitle(getString(R.string.settings_application_version) + " 4.1.12");
        applicationVersionPref.setSummary("prod");

        currentLanguagePrefix = AndroidSettings.getInstance(this).getCurrentLanguageCode();
        ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.settings_key_changeLanguage));
        // Selects entry 0 or 1 from the stored language code (see getValueIndex). This runs before
        // onResume registers the change listener, so this write asks for no confirmation.
        languagePreference.setValueIndex(getValueIndex());
        LanguageHelper.overrideSystemLocale(this);
        configureAutoSearchPosition();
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

        Intent intent = new Intent(this, ConfirmActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for this request; if the confirmation screen is cancelled, all
        // data is left as it was.
        if (requestCode == CLEAR_USERDATA_REQUEST && resultCode == RESULT_OK) {
            UsageTracking.actionLogout();
            UserHelper.clearAllUserData(this);
            // After the wipe, the selected language is reset to the device locale's language code;
            // for example, an English device locale gives en.
            AndroidSettings.getInstance(this).setSelectedLanguage(Locale.getDefault().getLanguage());
            // StartupActivity is told not to try the network, and this activity then finishes, so
            // Back does not lead to settings for the wiped user.
            startActivity(createStartupLoginIntent());
            Toast.makeText(this, getString(R.string.settings_userdata_deleted), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    private Intent createStartupLoginIntent() {
        Intent intent = new Intent(this, StartupActivity.class);
        intent.putExtra("EXTRA_TRY_NETWORK", false);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        UsageTracking.startTracking();
        // The listener is active only while resumed, so preference writes made while paused open
        // no language dialog.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        UsageTracking.stopTracking();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) returns true only if the task had not finished yet. The new language was
        // already stored in startRequestConfigurationWithNewLanguage, so it is rolled back to the
        // code in force before.
        if (configurationTask != null && configurationTask.cancel(true)) {
            AndroidSettings.getInstance(this).setSelectedLanguage(currentLanguagePrefix);
        }
        if (progressDialog != null) {
            // Dismissed before the window goes away so the progress dialog is not left attached to
            // a destroyed activity.
            dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.settings_key_changeLanguage))) {
            // Values written by revertLanguageSetting also arrive here; the flag keeps them from
            // asking again.
            if (shouldGetConfirmation()) {
                // Falls back to the no-prefix resource string when the key has no stored value.
                openLanguageDialog(sharedPreferences.getString(key, getString(R.string.settings_language_no_prefix)));
            }
        }
    }

    private boolean shouldGetConfirmation() {
        return userInitiatedLanguageChange;
    }

    private void openLanguageDialog(final String localePrefix) {
        // The dialog cannot be cancelled, so the user must choose. Cancel restores the previous
        // language, while OK stores the new one and starts the configuration request behind a
        // progress dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.settings_language_update_reset))
        .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                revertLanguageSetting();
            }
        }).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRequestConfigurationWithNewLanguage(localePrefix);
                showProgressDialog();
            }
        }).setCancelable(false).create().show();
    }

    private void revertLanguageSetting() {
        // The flag is lowered around the write so the change event it causes is ignored. It is
        // then raised again so later user choices still ask for confirmation.
        userInitiatedLanguageChange = false;
        AndroidSettings.getInstance(this).setSelectedLanguage(currentLanguagePrefix);
        ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.settings_key_changeLanguage));
        languagePreference.setValueIndex(getValueIndex());
        userInitiatedLanguageChange = true;
    }

    private int getValueIndex() {
        // Maps the stored code to a list index: the no-prefix resource string gives 0 and any
        // other code gives 1, so only the first two list entries are ever selected here.
        if (currentLanguagePrefix.equals(getString(R.string.settings_language_no_prefix))) {
            return 0;
        }
        return 1;
    }

    private void startRequestConfigurationWithNewLanguage(final String newLocalePrefix) {
        // The new language is stored before the request so configuration is fetched for it;
        // onConfigurationFailure and onDestroy undo this write.
        AndroidSettings.getInstance(this).setSelectedLanguage(newLocalePrefix);
        configurationTask = new ConfigurationTask();
        TaskExecutor.threadPoolExecute(configurationTask);
    }

    private void onConfiguration() {
        restartApplication();
        dismissDialog();
    }

    /**
     * Failure path, run on the UI thread: restore the previous language and list value, tell the
     * user, then remove the progress dialog.
     */
    private void onConfigurationFailure() {
        revertLanguageSetting();
        DialogFactory.showAlertDialog(this, getString(R.string.settings_language_update_failed), null);
        dismissDialog();
    }

    private void restartApplication() {
        // Relaunches the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, so screens are
        // rebuilt with the new language.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showProgressDialog() {
        progressDialog = DialogFactory.createProgressDialog(this, getString(R.string.settings_language), getString(R.string
        .settings_language_updating));
        progressDialog.show();
    }

    private void dismissDialog() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Fetches configuration off the UI thread. An exception caught in doInBackground is kept in a
     * field and read in onPostExecute, on the UI thread, to choose the outcome.
     */
    private class ConfigurationTask extends AsyncTask<Object, Void, Configuration> {
        private RequestExecutorException exception;

        @Override
        protected Configuration doInBackground(Object... params) {
            ConfigurationService configurationService = new ConfigurationService(MBPreferenceActivity.this);
            try {
                // Only RequestExecutorException is caught. The outcome depends only on whether one
                // was caught; the returned Configuration is not inspected.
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
}
