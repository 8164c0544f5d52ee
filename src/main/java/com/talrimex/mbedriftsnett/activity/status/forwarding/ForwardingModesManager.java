/*
 * Links the status screen's forwarding spinner to persisted settings and checks a user defined
 * number. The spinner position comes from the data source's list, using either the current choice
 * or the mode last stored through persistForwarding in AndroidSettings. For USER_DEFINED, an empty
 * typed value falls back to the number in the configuration's presence element.
 */
package com.talrimex.mbedriftsnett.activity.status.forwarding;

import android.content.Context;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class ForwardingModesManager {

    private final Context context;
    private final CallForwardingModesDataSource dataSource;

    public ForwardingModesManager(Context context, CallForwardingModesDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    /**
     * With no current selection, the last persisted mode is looked up instead. A mode missing from
     * the list maps to index 0.
     */
    public int getForwardingIndexForSelectedMode(ForwardingElement selectedMode) {
        int index;
        if (selectedMode != null) {
            index = dataSource.getIndex(selectedMode.mode);
        } else {
            ForwardingMode latestStatusForwarding = AndroidSettings.getInstance(context).getLatestStatusForwarding();
            index = dataSource.getIndex(latestStatusForwarding);
        }
        return index;
    }

    public void persistForwarding(ForwardingElement selectedMode) {
        AndroidSettings.getInstance(context).setLatestStatusForwarding(selectedMode);
    }

    /**
     * For USER_DEFINED, the number must keep at least three characters after stripping, so "12"
     * fails and "123" passes. Every other mode passes.
     */
    public boolean validateForwarding(ForwardingElement selectedMode, String value) {
        ForwardingElement forwardingElement = getSelectedForwarding(selectedMode, value);
        if (forwardingElement.mode == ForwardingMode.USER_DEFINED) {
            String forwardingNumber = getForwardingNumber(forwardingElement.mode, value);
            String strippedNumber = PhoneNumber.stripInvalidCharacters(forwardingNumber);
            return !(TextUtils.isEmpty(strippedNumber) || strippedNumber.length() < 3);
        }
        return true;
    }

    /**
     * Modifies the passed element itself, so a USER_DEFINED selection has its number overwritten
     * with the resolved value.
     */
    private ForwardingElement getSelectedForwarding(ForwardingElement selectedMode, String value) {
        ForwardingElement forwardingElement = selectedMode;
        if (selectedMode.mode == ForwardingMode.USER_DEFINED) {
            forwardingElement.mode = ForwardingMode.USER_DEFINED;
            forwardingElement.number = getForwardingNumber(ForwardingMode.USER_DEFINED, value);
        }
        return forwardingElement;
    }

    public String getForwardingNumber(ForwardingMode mode, String value) {
        // Returns value unchanged unless it is empty, the mode is USER_DEFINED and a configuration
        // exists. In that case it uses the presence element's number, or "" when that element has
        // none.
        return TextUtils.isEmpty(value) && mode == ForwardingMode.USER_DEFINED && AndroidSettings.getInstance(context).getConfiguration() != null ? CallForwardingModesDataSource.getNameOrNumberFromElement(AndroidSettings.getInstance(context).getConfiguration().callForwarding.presence) : value;
    }

}
