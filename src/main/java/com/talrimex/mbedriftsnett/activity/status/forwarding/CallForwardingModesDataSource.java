/*
 * Builds the ordered list of forwarding choices for the status screen and finds where a mode sits
 * in that list. getForwardingElements appends the entries to the instance's list in a fixed order:
 * DISABLED, then VOICEMAIL if enabled, PA, SWITCHBOARD if configured, and finally USER_DEFINED.
 * getIndex searches that same list, so getForwardingElements must run first. The optional entries
 * shift later positions; for example, without voicemail PA is at index 1 instead of 2.
 */
package com.talrimex.mbedriftsnett.activity.status.forwarding;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;

import java.util.ArrayList;
import java.util.List;

public class CallForwardingModesDataSource {

    private Context context;
    private Configuration configuration;

    private ArrayList<ForwardingElement> forwardingElements = new ArrayList<>();

    public CallForwardingModesDataSource(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * oldSelected must be non-null, because its number seeds the USER_DEFINED entry. The list is
     * never cleared, so each call appends another full set to the same returned list.
     */
    public List<ForwardingElement> getForwardingElements(ForwardingElement oldSelected) {
        addNoForwarding();
        addVoiceMail();
        addPersonalAssistant();
        addSwitchboard();
        addChooseNumber(oldSelected);

        return forwardingElements;
    }

    private void addNoForwarding() {
        add(ForwardingMode.DISABLED, context.getString(R.string.forwardingmode_disabled), null);
    }

    private void addVoiceMail() {
        if (configuration.voiceMail) {
            add(ForwardingMode.VOICEMAIL, context.getString(R.string.forwardingmode_voicemail), null);
        }
    }

    private void addSwitchboard() {
        // Short-circuit order matters here: callForwarding is read only after switchBoardNumbers
        // is known to be non-empty.
        if (configuration.switchBoardNumbers != null && !configuration.switchBoardNumbers.isEmpty() && StringUtils.notEmpty(configuration.callForwarding.switchBoardNumber)) {
            add(ForwardingMode.SWITCHBOARD, context.getString(R.string.forwardingmode_switchboard), null);
        }
    }

    private void addPersonalAssistant() {
        add(ForwardingMode.PA, context.getString(R.string.forwardingmode_pa), null);
    }

    /**
     * Returns only the number and never the name. A null or empty number gives "", so the
     * USER_DEFINED entry always carries a non-null number.
     */
    public static String getNameOrNumberFromElement(ForwardingElement forwardingElement) {
        return TextUtils.isEmpty(forwardingElement.number) ? "" : forwardingElement.number;
    }

    private void addChooseNumber(ForwardingElement oldSelected) {
        String nameOrNumber = getNameOrNumberFromElement(oldSelected);
        add(ForwardingMode.USER_DEFINED, context.getString(R.string.forwardingmode_provide_number), nameOrNumber);
    }

    private void add(ForwardingMode forwardingMode, String name, String number) {
        ForwardingElement forwardingElement = new ForwardingElement();
        forwardingElement.mode = forwardingMode;
        forwardingElement.name = name;
        forwardingElement.number = number;

        forwardingElements.add(forwardingElement);
    }

    /**
     * Returns the first match. An absent mode falls back to 0, which is the DISABLED entry once
     * the list is built.
     */
    public int getIndex(ForwardingMode forwardingMode) {
        for (int i = 0; i < forwardingElements.size(); i++) {
            if (forwardingElements.get(i).mode == forwardingMode) {
                return i;
            }
        }
        return 0;
    }
}
