/*
 * Declares the settings the app reads and writes: a token, the language, auto-complete
 * suggestions, the stored Configuration with its update times, an active number with its setter, a
 * hook for a user-data cleaner, and auto-search switches and placement.
 */
package com.talrimex.mbedriftsnett.utils;

import android.view.Gravity;

import com.talrimex.mbedriftsnett.domain.Configuration;

import java.util.Date;
import java.util.List;

public interface Settings {

    // Auto search
    enum AutoSearchPosition {
        /**
         * Each position pairs an android.view.Gravity vertical flag with a bottom margin in dp;
         * only CENTER_VERTICAL sets a nonzero margin.
         */
        TOP(Gravity.TOP, 0), CENTER_VERTICAL(Gravity.CENTER_VERTICAL, 43), BOTTOM(Gravity.BOTTOM, 0);

        public final int verticalGravity;
        public final int bottomMarginDP;

        AutoSearchPosition(int verticalGravity, int bottomMarginDP) {
            this.verticalGravity = verticalGravity;
            this.bottomMarginDP = bottomMarginDP;
        }
    }

    boolean hasToken();

    String getToken();

    void setSelectedLanguage(String languageId);

    String getCurrentLanguageCode();

    List<String> getAutoCompleteSuggestions();

    void clear();

    Configuration getConfiguration();

    Date getLocalCallLogUpdateTime();

    Date getConfigurationUpdateTime();

    Date getSelfStatusUpdateTime();

    String getActiveOneNumberNumber();

    void setActiveOneNumberNumber(String oneNumber);

    void setUserDataCleaner(final AndroidSettings.UserDataCleaner userDataCleaner);

    // Auto search
    boolean isAutoSearchEnabled();

    boolean isAutoSearchTransferEnabled();

    boolean isRoamingAutoSearchEnabled();

    AutoSearchPosition getAutoSearchPosition();
}
