/*
 * Looks up the hunt group for a phone number among the hunt groups held in the stored
 * configuration.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;

import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.HuntGroup;

import java.util.List;

public class HuntGroupResolver {

    public static HuntGroup findHuntGroup(String phoneNumber, List<HuntGroup> huntGroups) {
        if (huntGroups == null) {
            return null;
        }

        for (HuntGroup group : huntGroups) {
            if (group.number == null) {
                continue;
            }
            // This is a suffix match: a group numbered +4712345678 matches 12345678. The first
            // match in list order wins, and an empty phoneNumber matches the first group that has
            // a number.
            if (group.number.endsWith(phoneNumber)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Returns the configuration's own list, or null when there is no configuration or no list.
     */
    public static List<HuntGroup> getHuntGroups(Context context) {
        List<HuntGroup> result = null;

        Configuration config = AndroidSettings.getInstance(context).getConfiguration();
        if (config != null && config.huntGroups != null) {
            result = config.huntGroups;
        }

        return result;
    }
}
