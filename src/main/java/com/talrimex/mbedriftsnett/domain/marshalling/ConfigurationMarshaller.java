/*
 * Builds the domain Configuration from the transport configuration object. Scalar fields are
 * copied directly. Arrays are copied into new ArrayLists, and nested objects are delegated to
 * sibling marshallers such as the forwarding, absence, hunt group and user profile marshallers.
 * Each list or optional field is assigned only when the transport value is non-null, so a missing
 * value leaves the Configuration field at its default rather than producing an empty list.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.transport.TAbsenceReason;
import com.talrimex.mbedriftsnett.transport.TConfiguration;
import com.talrimex.mbedriftsnett.transport.THuntGroup;
import com.talrimex.mbedriftsnett.transport.TSwitchBoardNumber;

import java.util.ArrayList;
import java.util.Collections;

public class ConfigurationMarshaller {

    /**
     * The transport object must be non-null. Its fields are read directly without a check.
     */
    public static Configuration toConfiguration(TConfiguration configurationObject) {
        Configuration config = new Configuration();
        if(configurationObject.oneNumberNumbers != null)
        {
            config.oneNumberNumbers = new ArrayList<>();
            // Collections.addAll copies the array's elements into the new list, so later changes
            // to the list do not write back to the transport array.
            Collections.addAll(config.oneNumberNumbers, configurationObject.oneNumberNumbers);

        }
        config.oneNumberMode = OneNumberModeMarshaller.toOneNumberMode(configurationObject.oneNumberMode);
        if(configurationObject.altANumbers != null)
        {
            config.altANumbers = new ArrayList<>();
            Collections.addAll(config.altANumbers, configurationObject.altANumbers);

        }
        config.selectedANumber = configurationObject.selectedANumber;
        config.presenceStatus = ConfigPresenceStatusMarshaller.toConfigPresence(configurationObject.presenceStatus);
        if(configurationObject.switchBoardNumbers != null)
        {
            config.switchBoardNumbers = new ArrayList<>();

            // Each element is converted on its own. A null element therefore becomes whatever the
            // element marshaller returns for null, so the output keeps the same length and order
            // as the input.
            for(TSwitchBoardNumber tSwitchBoardNumber:configurationObject.switchBoardNumbers)
            {
                config.switchBoardNumbers.add(SwitchBoardNumberMarshaller.toSwitchBoardNumber(tSwitchBoardNumber));
            }
        }
        if(configurationObject.absenceReasons !=null)
        {
            config.absenceReasons = new ArrayList<>();

            for(TAbsenceReason tAbsenceReason:configurationObject.absenceReasons)
            {
                // AbsenceMarshaller gives null for a null element, so the list can contain null
                // entries.
                AbsenceReason absenceReason = AbsenceMarshaller.toAbsenceReason(tAbsenceReason);
                config.absenceReasons.add(absenceReason);
            }
        }
        config.callForwarding = ForwardingInfoMarshaller.toForwardingInfo(configurationObject.callForwarding);
        if(configurationObject.huntGroups != null)
        {
            config.huntGroups = new ArrayList<>();

            for(THuntGroup tHuntGroup: configurationObject.huntGroups)
            {
                // A null hunt group element is added as null.
                HuntGroup huntGroup = HuntGroupMarshaller.toHuntGroup(tHuntGroup);
                config.huntGroups.add(huntGroup);
            }
        }
        // voiceMail, roamingClickToCall and userProfile are assigned only when present, so
        // Configuration's defaults survive a partial payload.
        if (configurationObject.voiceMail != null) {
            config.voiceMail = configurationObject.voiceMail;
        }
        config.primaryNumber = configurationObject.primaryNumber;
        if (configurationObject.roamingClickToCall != null) {
            config.roamingClickToCall = configurationObject.roamingClickToCall;
        }
        config.huntGroupNumber = configurationObject.huntGroupNumber;
        if (configurationObject.userProfile != null) {
            config.userProfile = UserProfileMarshaller.toUserProfile(configurationObject.userProfile);
        }

        return config;

    }


}
