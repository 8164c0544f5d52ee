/*
 * Settings screen built from a preference XML under a custom title bar. Clearing user data goes
 * through ConfirmActivity, and only a confirmed result wipes the data and sends the user to login.
 * A language change opens a confirmation dialog. OK saves the language and fetches a new
 * configuration, which on success is stored before the app is relaunched. Cancel or a failed fetch
 * restores the previous language. The preference listener is registered only between onResume and
 * onPause.
 */
package com.talrimex.mbedriftsnett.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationServiceCallback;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.FontHelper;
import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.UserHelper;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity
                              implements SharedPreferences.OnSharedPreferenceChangeListener,
                                         ConfigurationServiceCallback {

  /**
   * Request code that links the ConfirmActivity result back to the clear-user-data action in
   * onActivityResult.
   */
  private static final int CLEAR_USERDATA_REQUEST = 0;

  /**
   * Language code read in onCreate; revertLanguageSetting and getValueIndex use it to restore the
   * previous choice.
   */
  private String currentLanguagePrefix;
  private ProgressDialog progressDialog;
  /**
   * Cleared while the preference is reset in code, so the change listener does not open the
   * confirmation dialog again for that reset.
   */
  private boolean userInitiatedLanguageChange = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.preferences_with_titlebar);
    addPreferencesFromResource(R.xml.settings);

    configureTitlebar();

    Preference clearUserData = findPreference(getString(R.string.settings_key_clearUserData));
    clearUserData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        startActivityForResult(confirmClearUserdataIntent(), CLEAR_USERDATA_REQUEST);
        return true;
      }
    });

    Preference appVersionElement = findPreference(getString(R.string.settings_key_applicationVersion));
    appVersionElement.setTitle(getString(R.string.settings_application_version) + " 2.2");
    appVersionElement.setSummary("RELEASE-74-PROD");

    currentLanguagePrefix = AndroidSettings.getInstance(this).getCurrentLanguageCode();

    ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.settings_key_changeLanguage));
    // Syncs the list preference with the stored language before the screen is shown.
    languagePreference.setValueIndex(getValueIndex());

    LanguageHelper.overrideSystemLocale(this);
  }

  private void configureTitlebar() {
    final TextView titleView = (TextView) findViewById(R.id.titlebar_text);
    ImageButton backArrowView = (ImageButton) findViewById(R.id.titlebar_image_back);

    // Title and back button are set up only when the layout contains both views, but the transfer
    // button is always hidden.
    if (titleView != null && backArrowView != null) {
      setupTitleView(titleView);
      setupBackButton(backArrowView);
    }
    hideTransferButton();
  }

  private void setupTitleView(TextView titleView) {
    FontHelper.instance(this).typeFaceTextView(titleView, FontHelper.NORMAL);
    titleView.setText(getString(R.string.settings));
  }

  private void setupBackButton(ImageView backArrowView) {
    if (isBackArrowVisible()) {
      findViewById(R.id.titlebar_backbutton_layout).setVisibility(View.VISIBLE);
      backArrowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
    } else {
      findViewById(R.id.titlebar_backbutton_layout).setVisibility(View.GONE);
    }
  }

  private void hideTransferButton() {
    findViewById(R.id.titlebar_button_call_transfer).setVisibility(View.GONE);
    findViewById(R.id.titlebar_button_call_transfer_divider).setVisibility(View.GONE);
  }

  private boolean isBackArrowVisible() {
    // The back arrow is shown only when another activity lies below this one in the task, so
    // finish() returns to it.
    return !isTaskRoot();
  }

  private Intent confirmClearUserdataIntent() {
    Bundle extras = new Bundle();
    extras.putString("EXTRA_TEXT_TITLEBAR", getString(R.string.app_name));
    extras.putString("EXTRA_TEXT_CONTENT", getString(R.string.settings_userdata_summary));
    extras.putString("EXTRA_TEXT_CONFIRM", getString(R.string.common_delete));

    Intent intent = new Intent(this, ConfirmActivity.class);
    intent.putExtras(extras);

    return intent;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Acts only on a confirmed result, and a canceled confirmation leaves the data in place. After
    // clearing, the selected language is reset to the device default, and the login screen opens
    // without trying the network.
    if (requestCode == CLEAR_USERDATA_REQUEST && resultCode == RESULT_OK) {
      UserHelper.clearAllUserData(this);
      AndroidSettings.getInstance(this).setSelectedLanguage(Locale.getDefault().getLanguage());
      startActivity(createLoginIntent());
      Toast.makeText(this, getString(R.string.settings_userdata_deleted), Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  private Intent createLoginIntent() {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra("EXTRA_TRY_NETWORK", false);

    return intent;
  }

  @Override
  protected void onResume() {
    super.onResume();
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Reacts only to the language key, and only when the change came from the user.
    if (key.equals(getString(R.string.settings_key_changeLanguage)) && shouldGetConfirmation()) {
      // A missing value falls back to the no-prefix string, the same string getValueIndex compares
      // against.
      openLanguageDialog(sharedPreferences.getString(key, getString(R.string.settings_language_no_prefix)));
    }
  }

  private boolean shouldGetConfirmation() {
    return userInitiatedLanguageChange;
  }

  private void openLanguageDialog(final String localePrefix) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(getString(R.string.settings_language_update_reset))
           .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialogInterface, int i) {
               revertLanguageSetting();
             }
           })
           .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int id) {
               startRequestConfigurationWithNewLanguage(localePrefix);
               showProgressDialog();
             }

           })
           .setCancelable(false)
           .create()
           .show();
  }

  private void revertLanguageSetting() {
    userInitiatedLanguageChange = false;
    AndroidSettings.getInstance(this).setSelectedLanguage(currentLanguagePrefix);
    ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.settings_key_changeLanguage));
    // Setting the index writes the preference and triggers onSharedPreferenceChanged, which the
    // cleared flag keeps from opening the dialog.
    languagePreference.setValueIndex(getValueIndex());
    userInitiatedLanguageChange = true;
  }

  private int getValueIndex() {
    // Only two choices are distinguished: index 0 when the stored code equals the no-prefix
    // string, and 1 for any other code.
    return currentLanguagePrefix.equals(getString(R.string.settings_language_no_prefix)) ? 0 : 1;
  }

  private void startRequestConfigurationWithNewLanguage(String newPrefix) {
    // The new language is saved before the request, so the configuration is fetched for that
    // language, and a failure reverts it.
    AndroidSettings.getInstance(this).setSelectedLanguage(newPrefix);
    ConfigurationService configurationService = new ConfigurationService(this, this);
    configurationService.getConfiguration();
  }

  @Override
  public void onConfiguration(Configuration configuration) {
    ConfigurationPersistor.storeConfiguration(this, configuration);
    // Relaunches the app with the stored configuration so the whole UI reloads in the new
    // language.
    restartApplication();
    dismissDialog();
  }

  @Override
  public void onConfigurationFailure(ServiceResult result) {
    revertLanguageSetting();
    DialogFactory.showAlertDialog(this, getString(R.string.settings_language_update_failed), null);
    dismissDialog();
  }

  private void restartApplication() {
    Intent intent = getBaseContext()
                   .getPackageManager()
                   .getLaunchIntentForPackage(getBaseContext().getPackageName());
    // CLEAR_TOP clears the activities above the launch activity when it is already in the task.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private void showProgressDialog() {
    progressDialog = DialogFactory.createProgressDialog(this,
                                                        getString(R.string.settings_language),
                                                        getString(R.string.settings_language_updating));
    progressDialog.show();
  }

  private void dismissDialog() {
    progressDialog.dismiss();
    // Cleared so that the next language change creates a fresh dialog.
    progressDialog = null;
  }

}
