/*
 * Converts absence data from the transport layer into domain AbsenceReason objects and absence end
 * times into Dates. Each method is static and returns null when its input is absent.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.transport.TAbsenceReason;

import java.util.Date;
import java.util.List;

class AbsenceMarshaller {


    /**
     * Looks up the reason by numeric id. Null or -1 means no absence and gives null. An id missing
     * from the list gives a new placeholder reason described as "Unknown", so a known id never
     * yields null. The list must be non-null whenever the id is set.
     */
    public static AbsenceReason findAbsenceReason(Integer id, List<AbsenceReason> reasons) {
        if (id == null || id == -1) {
            return null;
        }
        for (AbsenceReason reason : reasons) {
            if (reason.id == id.intValue()) {
                return reason;
            }
        }
        AbsenceReason reason = new AbsenceReason();
        reason.id = id;
        reason.description = "Unknown";
        return reason;
    }



    public static AbsenceReason toAbsenceReason(TAbsenceReason absenceReason) {
        if (absenceReason == null) {
            return null;
        }
        AbsenceReason reason = new AbsenceReason();
        reason.defaultDuration = absenceReason.defaultDuration;
        reason.defaultDurationRelative = absenceReason.defaultDurationRelative;
        reason.id = absenceReason.id;
        reason.description = absenceReason.description;
        reason.unlimitedDuration = absenceReason.unlimitedDuration;
        return reason;
    }



    /**
     * The value is read as milliseconds since the epoch, as java.util.Date expects.
     */
    public static Date toAbsentUntil(Long absentUntil) {
        if (absentUntil == null) {
            return null;
        }
        Date date = new Date(absentUntil);
        return date;
    }

}
