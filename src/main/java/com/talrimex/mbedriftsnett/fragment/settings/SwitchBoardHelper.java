/*
 * Chooses the switchboard text to display. The switchboard from call forwarding comes first, shown
 * by its configured name when a configured number matches it. Otherwise the sole configured
 * switchboard number is used when exactly one exists.
 */
package com.talrimex.mbedriftsnett.fragment.settings;

import android.text.TextUtils;

import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.SwitchBoardNumber;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.util.List;

public class SwitchBoardHelper {
    public static String getDisplaySwitchBoard(Configuration configuration) {
        if (configuration == null) {
            return null;
        }
        String forwardingSwitchBoard = getForwardingSwitchBoard(configuration.callForwarding, configuration.switchBoardNumbers);
        // For example, forwarding to number A with a configured entry A named Reception gives
        // Reception; with no forwarding info, or an empty forwarding result, the single configured
        // entry is used instead.
        return TextUtils.isEmpty(forwardingSwitchBoard) ? getConfigurationSwitchBoard(configuration.switchBoardNumbers) : forwardingSwitchBoard;
    }

    private static String getConfigurationSwitchBoard(List<SwitchBoardNumber> switchBoardNumbers) {
        // Two or more configured numbers give null, since no single one can be picked.
        if (switchBoardNumbers != null && switchBoardNumbers.size() == 1) {
            SwitchBoardNumber number = switchBoardNumbers.get(0);
            if (TextUtils.isEmpty(number.name)) {
                return formatNumber(number.number);
            }
            return number.name;
        }
        return null;
    }

    private static String getForwardingSwitchBoard(ForwardingInfo info, List<SwitchBoardNumber> switchBoardNumbers) {
        if (info == null) {
            return null;
        }
        String phone = info.switchBoardNumber;
        if (switchBoardNumbers != null) {
            for (SwitchBoardNumber number : switchBoardNumbers) {
                if (number.number != null && number.number.equals(phone)) {
                    if (TextUtils.isEmpty(number.name)) {
                        return formatNumber(number.number);
                    }
                    return number.name;
                }
            }
        }
        // With no matching entry the forwarding number is returned unformatted, and it may be
        // null.
        return phone;
    }

    /**
     * Returns null when PhoneNumber cannot parse the number.
     */
    private static String formatNumber(String number) {
        PhoneNumber phoneNumber = PhoneNumber.parse(number);
        return phoneNumber == null ? null : phoneNumber.getDisplayFormatWithOptionalIntPrefix();
    }
}
