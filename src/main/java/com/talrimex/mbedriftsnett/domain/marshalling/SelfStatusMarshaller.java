/*
 * Assembles the user's SelfStatus from a Configuration and the known absence reasons. In order, it
 * sets the absence fields, hunt groups, alternative display number, alternative numbers,
 * one-number numbers and user profile.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.AlternativeNumber;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.SelfStatus;

import java.util.ArrayList;
import java.util.List;

public class SelfStatusMarshaller {

    /**
     * conf is dereferenced directly and must be non-null.
     */
    public static SelfStatus toSelfStatus(Configuration conf, List<AbsenceReason> absenceReasons) {
        SelfStatus selfStatus = new SelfStatus();
        // Each absence argument is guarded, so a missing presenceStatus or callForwarding passes
        // null. The availability argument receives conf.presenceStatus even when that is null.
        selfStatus.setAbsenceFields(
            conf.presenceStatus != null ?
            AbsenceMarshaller.findAbsenceReason(conf.presenceStatus.reasonId, absenceReasons) : null,
            conf.presenceStatus != null ?
                AbsenceMarshaller.toAbsentUntil(conf.presenceStatus.toDate) : null,
            conf.callForwarding != null ?
                conf.callForwarding.presence : null,
            AvailabilityMarshaller.toAvailabilityStatusFromConfigPresence(conf.presenceStatus));

        // Skipped for a null or empty list, so SelfStatus keeps its own hunt-group default.
        if (conf.huntGroups != null && !conf.huntGroups.isEmpty())
            selfStatus.setHuntGroups(copyOf(conf.huntGroups));

        String selectedANumber = StringUtils.trimToNull(conf.selectedANumber);
        // A non-null trimmed selection becomes an explicit alternative display number.
        if (selectedANumber != null) {
            selfStatus.setAlternativeDisplayNumber(new AlternativeNumber(selectedANumber));
        }
        // Else empty string indicates disabled
        else if (conf.altANumbers != null && !conf.altANumbers.isEmpty()) {
            // DISABLED applies only when there is no selection and alternatives exist. For
            // example, no selection with two alternatives gives DISABLED. No selection with no
            // alternatives leaves the display number unset.
            selfStatus.setAlternativeDisplayNumber(AlternativeNumber.DISABLED);
        }

        // The alternative numbers are passed straight through, possibly null, without the copyOf
        // step used for hunt groups.
        selfStatus.setAltANumbers(conf.altANumbers);

        selfStatus.setOneNumberNumbers(conf.oneNumberNumbers);
        selfStatus.setUserProfile(conf.userProfile);

        return selfStatus;
    }

    /**
     * Builds a new list of the same size and puts each group through HuntGroup.clone, so
     * SelfStatus never holds conf's list object.
     */
    private static List<HuntGroup> copyOf(List<HuntGroup> huntGroups) {
        List<HuntGroup> copyInstance = new ArrayList<>(huntGroups.size());
        for (HuntGroup hg : huntGroups) {
            copyInstance.add(HuntGroup.clone(hg));
        }

        return copyInstance;
    }
}
