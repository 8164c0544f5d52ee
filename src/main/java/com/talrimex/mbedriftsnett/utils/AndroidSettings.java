package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings, kept in the default shared preferences (the preference screen writes there too).
 */
public class AndroidSettings implements Settings {

    public interface UserDataCleaner {
        void clearUserData();
    }

    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_LOGIN_USERNAME = "KEY_LOGIN_USERNAME";
    private static final String KEY_CONFIGURATION_UPDATE_TIME = "KEY_CONFIGURATION_UPDATE_TIME";
    private static final String KEY_CALL_LOG_UPDATE_TIME = "KEY_CALL_LOG_UPDATE_TIME";
    private static final String KEY_SELF_STATUS_UPDATE_TIME = "KEY_SELF_STATUS_UPDATE_TIME";
    private static final String KEY_ACTIVE_ONE_NUMBER = "KEY_ACTIVE_ONE_NUMBER";
    private static final String KEY_LATEST_STATUS_FORWARDING = "KEY_LATEST_STATUS_FORWARDING";
    private static final String KEY_AUTOCOMPLETE = "KEY_AUTOCOMPLETE";
    private static final String KEY_C2C_CLIENT_ENABLED = "KEY_C2C_CLIENT_ENABLED";
    private static final String KEY_AUTOSEARCH_TRANSFER = "settings_key_autosearchTransfer";
    private static final String KEY_AUTOSEARCH_ROAMING = "settings_key_autosearchRoaming";

    private static AndroidSettings instance;

    private final Context context;
    private final SharedPreferences preferences;
    private UserDataCleaner userDataCleaner;

    private AndroidSettings(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AndroidSettings getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AndroidSettings(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void setUserDataCleaner(UserDataCleaner userDataCleaner) {
        this.userDataCleaner = userDataCleaner;
    }

    public void onAuthenticated(String token) {
        if (TextUtils.isEmpty(token)) {
            clearToken();
        } else {
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
    }

    @Override
    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    @Override
    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public void clearToken() {
        preferences.edit().remove(KEY_TOKEN).apply();
    }

    @Override
    public void clear() {
        preferences.edit().clear().commit();
        if (userDataCleaner != null) {
            userDataCleaner.clearUserData();
        }
    }

    public String getLoginUsername() {
        return preferences.getString(KEY_LOGIN_USERNAME, null);
    }

    public void setLoginUsername(String username) {
        preferences.edit().putString(KEY_LOGIN_USERNAME, username).apply();
    }

    @Override
    public void setSelectedLanguage(String languageId) {
        preferences.edit().putString(context.getString(R.string.settings_key_changeLanguage), languageId).apply();
    }

    @Override
    public String getCurrentLanguageCode() {
        String code = preferences.getString(context.getString(R.string.settings_key_changeLanguage), null);
        return TextUtils.isEmpty(code) ? Locale.getDefault().getLanguage() : code;
    }

    @Override
    public Configuration getConfiguration() {
        return ConfigurationPersistor.getConfiguration(context);
    }

    public void setConfiguration(Context context, Configuration configuration) {
        ConfigurationPersistor.storeConfiguration(context, configuration);
    }

    @Override
    public Date getConfigurationUpdateTime() {
        return getDate(KEY_CONFIGURATION_UPDATE_TIME);
    }

    public void setConfigurationUpdateTime() {
        setNow(KEY_CONFIGURATION_UPDATE_TIME);
    }

    @Override
    public Date getLocalCallLogUpdateTime() {
        return getDate(KEY_CALL_LOG_UPDATE_TIME);
    }

    public void setLocalCallLogUpdateTime() {
        setNow(KEY_CALL_LOG_UPDATE_TIME);
    }

    @Override
    public Date getSelfStatusUpdateTime() {
        return getDate(KEY_SELF_STATUS_UPDATE_TIME);
    }

    public void setSelfStatusUpdateTime() {
        setNow(KEY_SELF_STATUS_UPDATE_TIME);
    }

    @Override
    public String getActiveOneNumberNumber() {
        return preferences.getString(KEY_ACTIVE_ONE_NUMBER, null);
    }

    @Override
    public void setActiveOneNumberNumber(String oneNumber) {
        preferences.edit().putString(KEY_ACTIVE_ONE_NUMBER, oneNumber).apply();
    }

    public ForwardingMode getLatestStatusForwarding() {
        String mode = preferences.getString(KEY_LATEST_STATUS_FORWARDING, null);
        return mode == null ? null : ForwardingMode.valueOf(mode);
    }

    public void setLatestStatusForwarding(ForwardingElement element) {
        String mode = element != null && element.mode != null ? element.mode.name() : null;
        preferences.edit().putString(KEY_LATEST_STATUS_FORWARDING, mode).apply();
    }

    @Override
    public List<String> getAutoCompleteSuggestions() {
        return SuggestionListConverter.toArrayList(preferences.getString(KEY_AUTOCOMPLETE, null));
    }

    public void addAutoCompleteSuggestion(String query) {
        List<String> suggestions = getAutoCompleteSuggestions();
        if (!TextUtils.isEmpty(query) && !suggestions.contains(query.trim())) {
            suggestions.add(query.trim());
            preferences.edit().putString(KEY_AUTOCOMPLETE, SuggestionListConverter.toSingleString(suggestions)).apply();
        }
    }

    public boolean getClickToCallClientEnabled() {
        return preferences.getBoolean(KEY_C2C_CLIENT_ENABLED, false);
    }

    public void setClickToCallClientEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_C2C_CLIENT_ENABLED, enabled).apply();
    }

    @Override
    public boolean isAutoSearchEnabled() {
        return preferences.getBoolean(context.getString(R.string.settings_key_autosearchOnOff), true);
    }

    @Override
    public boolean isAutoSearchTransferEnabled() {
        return preferences.getBoolean(KEY_AUTOSEARCH_TRANSFER, true);
    }

    @Override
    public boolean isRoamingAutoSearchEnabled() {
        return preferences.getBoolean(KEY_AUTOSEARCH_ROAMING, false);
    }

    @Override
    public AutoSearchPosition getAutoSearchPosition() {
        String position = preferences.getString(context.getString(R.string.settings_key_autosearchPosition), null);
        if (position != null) {
            for (AutoSearchPosition value : AutoSearchPosition.values()) {
                if (value.name().equals(position)) {
                    return value;
                }
            }
        }
        return AutoSearchPosition.CENTER_VERTICAL;
    }

    private Date getDate(String key) {
        return new Date(preferences.getLong(key, 0));
    }

    private void setNow(String key) {
        preferences.edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
