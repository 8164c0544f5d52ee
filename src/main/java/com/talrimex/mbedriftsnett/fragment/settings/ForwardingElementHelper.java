/*
 * Turns a forwarding element into the text shown for it. Disabled, switchboard, voicemail and PA
 * modes get fixed localized labels, and user-defined and provided-number modes show the element's
 * own name or number.
 */
package com.talrimex.mbedriftsnett.fragment.settings;

import android.content.Context;
import android.text.TextUtils;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;

public class ForwardingElementHelper {

    public static String getForwardingElementText(Context context, ForwardingElement forwardingElement) {
        // A null element or mode yields null, as does any mode the switch does not match.
        if (forwardingElement == null || forwardingElement.mode == null) {
            return null;
        } else {
            switch (forwardingElement.mode) {
                case DISABLED:
                    return context.getString(R.string.forwardingmode_disabled);
                case USER_DEFINED:
                case PROVIDE_NUMBER:
                    // An empty or null name falls back to the raw number; for example, name "" and
                    // number "123" gives "123".
                    if (!TextUtils.isEmpty(forwardingElement.name)) {
                        return forwardingElement.name;
                    } else {
                        return forwardingElement.number;
                    }
                case SWITCHBOARD:
                    return context.getString(R.string.forwardingmode_switchboard);
                case VOICEMAIL:
                    return context.getString(R.string.forwardingmode_voicemail);
                case PA:
                    return context.getString(R.string.forwardingmode_pa);

            }
        }
        return null;
    }
}
