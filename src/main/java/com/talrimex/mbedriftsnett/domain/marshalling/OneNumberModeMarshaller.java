/*
 * Converts the one-number mode in both directions between the transport and domain enums. SERIAL
 * and PARALLEL map to their namesakes, and null maps to null.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.talrimex.mbedriftsnett.domain.OneNumberMode;
import com.talrimex.mbedriftsnett.transport.TOneNumberMode;

public class OneNumberModeMarshaller {

    public static OneNumberMode toOneNumberMode(TOneNumberMode mode) {
        // A switch on a null enum would throw, so null is returned first.
        if(mode == null)
            return null;

        switch (mode) {
            case SERIAL:
                return OneNumberMode.SERIAL;
            case PARALLEL:
                return OneNumberMode.PARALLEL;
            default:
                return null;
        }
    }

    /**
     *
     * @param mode conversion from domain object
     * @return the corresponding transport object
     */
    public static TOneNumberMode toTOneNumberMode(OneNumberMode mode) {

        if(mode == null) {
            return null;
        }

        switch(mode) {
            case SERIAL:
                return TOneNumberMode.SERIAL;
            case PARALLEL:
                return TOneNumberMode.PARALLEL;
            // Any constant beyond the two gives null. A round trip of SERIAL or PARALLEL therefore
            // comes back unchanged, while other values are lost.
            default:
                return null;
        }
    }
}
