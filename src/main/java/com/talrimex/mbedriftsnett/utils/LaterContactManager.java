/*
 * Turns a LaterContact's result and mode into what is shown for it: a flag state and its icon, a
 * text about the agent, and a call line with a relative date. getFlagState alone decides the flag,
 * and shouldShowFlag and getFlagDrawable both build on it. hasPresentableInfo runs all three
 * builders and formats their strings only to check whether any of them is non-null.
 */
package com.talrimex.mbedriftsnett.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.LaterContact;
import com.talrimex.mbedriftsnett.domain.LaterContactFlagState;

public class LaterContactManager {

    public static boolean hasPresentableInfo(Context context, LaterContact laterContact) {
        // Without a result nothing counts as presentable, even when contactDate is set and
        // buildCallInfo on its own would return text.
        if (laterContact == null || laterContact.result == null) {
            return false;
        }
        boolean hasFlag = shouldShowFlag(laterContact);
        boolean hasInfoFromAgent = buildAgentInfo(context, laterContact) != null;
        boolean hasInfoFromCall = buildCallInfo(context, laterContact) != null;

        return hasFlag || hasInfoFromAgent || hasInfoFromCall;
    }

    public static boolean shouldShowFlag(LaterContact laterContact) {
        return getFlagState(laterContact) != LaterContactFlagState.NONE;
    }

    public static LaterContactFlagState getFlagState(LaterContact laterContact) {
        LaterContactFlagState state = LaterContactFlagState.NONE;

        if (laterContact == null || laterContact.result == null) {
            return LaterContactFlagState.NONE;
        }

        // NO_LATER_CONTACT gives FILLED. NONE_SUCCESSFUL gives OUTLINED when the agent originated
        // it and FILLED when the caller did. CONTACT_ESTABLISHED, any other result, or a null mode
        // stays NONE.
        switch (laterContact.result) {
            case NO_LATER_CONTACT:
                state = LaterContactFlagState.FILLED;
                break;
            case NONE_SUCCESSFUL:
                if (laterContact.mode != null) {
                    switch (laterContact.mode) {
                        case ORIGINATED_BY_AGENT:
                            state = LaterContactFlagState.OUTLINED;
                            break;
                        case ORIGINATED_BY_CALLER:
                            state = LaterContactFlagState.FILLED;
                            break;
                    }
                }
                break;
        }
        return state;
    }

    public static Drawable getFlagDrawable(Context context, LaterContact laterContact) {
        Drawable flag = null;

        LaterContactFlagState state = getFlagState(laterContact);

        // The NONE state still gets an icon, a check mark, rather than null.
        switch (state) {
            case FILLED:
                flag = ContextCompat.getDrawable(context, R.drawable.ic_flag_blue_filled_24dp);
                break;
            case OUTLINED:
                flag = ContextCompat.getDrawable(context, R.drawable.ic_flag_blue_empty_24dp);
                break;
            case NONE:
                flag = ContextCompat.getDrawable(context, R.drawable.ic_check_black_24dp);
                break;
        }

        return flag;
    }

    public static String buildAgentInfo(Context context, LaterContact laterContact) {
        String info = null;

        if (laterContact == null || laterContact.result == null) {
            return null;
        }

        // Each pair of result and mode selects one string resource, and the agent-originated
        // strings are filled in with agentName. A null mode, or a result not listed here, leaves
        // info null.
        switch (laterContact.result) {
            case CONTACT_ESTABLISHED:
                if (laterContact.mode != null) {
                    switch (laterContact.mode) {
                        case ORIGINATED_BY_AGENT:
                            info = context.getString(R.string.later_contact_agent_info_contact_established_originated_by_agent, laterContact.agentName);
                            break;
                        case ORIGINATED_BY_CALLER:
                            info = context.getString(R.string.later_contact_agent_info_contact_established_originated_by_caller, laterContact.agentName);
                            break;
                    }
                }
                break;
            case NONE_SUCCESSFUL:
                if (laterContact.mode != null) {
                    switch (laterContact.mode) {
                        case ORIGINATED_BY_AGENT:
                            info = context.getString(R.string.later_contact_agent_info_contact_established_originated_by_agent, laterContact.agentName);
                            break;
                        case ORIGINATED_BY_CALLER:
                            info = context.getString(R.string.later_contact_agent_info_none_successful);
                            break;
                    }
                }
                break;
            case NO_LATER_CONTACT:
                info = context.getString(R.string.later_contact_agent_info_no_later_contact);
                break;
        }

        return info;
    }

    public static String buildCallInfo(Context context, LaterContact laterContact) {
        // Only contactDate decides whether there is call text at all; the result only adds the
        // answered or unanswered suffix.
        if (!hasCallInfo(laterContact)) {
            return null;
        }

        // For example, a CONTACT_ESTABLISHED contact gives the relative date and time, then " - ",
        // then the answered text.
        String formattedDate = TimestampFormatter.toRelativeFormatWithTime(context, laterContact.contactDate);
        switch (laterContact.result) {
            case CONTACT_ESTABLISHED:
                return formattedDate + " - " + context.getString(R.string.later_contact_call_info_answered);
            case NONE_SUCCESSFUL:
                return formattedDate + " - " + context.getString(R.string.later_contact_call_info_unanswered);
            // Other results, such as NO_LATER_CONTACT, show only the date.
            default:
                return formattedDate;
        }
    }

    private static boolean hasCallInfo(LaterContact laterContact) {
        return laterContact != null && laterContact.contactDate != null;
    }
}
