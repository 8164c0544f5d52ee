/*
 * Builds the forwarding choices for a settings spinner of a given ForwardingSpinnerType and
 * remembers a custom number for each type. The list runs DISABLED, then VOICEMAIL if enabled, PA,
 * SWITCHBOARD if configured, a USER_DEFINED entry only for NO_REPLY or BUSY when a stored number
 * exists, and finally PROVIDE_NUMBER. addUserDefined writes a non-fixed previous choice into
 * ForwardingUserProvidedStore and then reads the stored value back, so a custom number survives
 * later selections of fixed modes. getIndex searches the list built by getForwardingElements.
 */
package com.talrimex.mbedriftsnett.activity.status.forwarding;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.forwarding.ForwardingSpinnerType;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;

import java.util.ArrayList;
import java.util.List;

public class CallForwardingSettingsModesDataSource {

    private Context context;
    private Configuration configuration;

    private ArrayList<ForwardingElement> forwardingElements = new ArrayList<>();

    public CallForwardingSettingsModesDataSource(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * Appends to the instance's list, which is never cleared, so repeated calls accumulate
     * entries. oldElement must be non-null for the NO_REPLY and BUSY types.
     */
    public List<ForwardingElement> getForwardingElements(ForwardingElement oldElement, ForwardingSpinnerType forwardingType) {
        addNoForwarding();
        addVoiceMail();
        addPersonalAssistant();
        addSwitchboard();
        addUserDefined(oldElement, forwardingType);
        addChooseNumber();

        return forwardingElements;
    }

    private void addNoForwarding() {
        add(ForwardingMode.DISABLED, context.getString(R.string.forwardingmode_disabled));
    }

    private void addVoiceMail() {
        if (configuration.voiceMail) {
            add(ForwardingMode.VOICEMAIL, context.getString(R.string.forwardingmode_voicemail));
        }
    }

    private void addSwitchboard() {
        // callForwarding is dereferenced only after switchBoardNumbers is known to be non-empty.
        if (configuration.switchBoardNumbers != null && !configuration.switchBoardNumbers.isEmpty() && StringUtils.notEmpty(configuration.callForwarding.switchBoardNumber)) {
            add(ForwardingMode.SWITCHBOARD, context.getString(R.string.forwardingmode_switchboard));
        }
    }

    private void addPersonalAssistant() {
        add(ForwardingMode.PA, context.getString(R.string.forwardingmode_pa));
    }

    private void addUserDefined(ForwardingElement oldSelected, ForwardingSpinnerType forwardingType) {
        // Only the NO_REPLY and BUSY types keep a user defined number; other types add none.
        ForwardingUserProvidedStore userProvidedStore = ForwardingUserProvidedStore.getInstance(context);
        // Trace for NO_REPLY: an old USER_DEFINED element with number "12345" stores "12345" and
        // adds an entry named "12345". An old VOICEMAIL element leaves the store untouched, so a
        // number saved earlier still appears.
        if (forwardingType == ForwardingSpinnerType.NO_REPLY) {
            if (!isFixedMode(oldSelected)) {
                userProvidedStore.setUserProvidedNoReplyNumber(getNameOrNumberFromElement(oldSelected));
            }
            String userProvidedNoReplyNumber = userProvidedStore.getUserProvidedNoReplyNumber();
            if (StringUtils.notEmpty(userProvidedNoReplyNumber)) {
                add(ForwardingMode.USER_DEFINED, userProvidedNoReplyNumber);
            }
        } else if (forwardingType == ForwardingSpinnerType.BUSY) {
            if (!isFixedMode(oldSelected)) {
                userProvidedStore.setUserProvidedBusyNumber(getNameOrNumberFromElement(oldSelected));
            }
            String userProvidedBusyNumber = userProvidedStore.getUserProvidedBusyNumber();
            if (StringUtils.notEmpty(userProvidedBusyNumber)) {
                add(ForwardingMode.USER_DEFINED, userProvidedBusyNumber);
            }
        }
    }

    /**
     * Fixed modes have no custom number of their own. Any other mode, such as USER_DEFINED or
     * PROVIDE_NUMBER, is treated as carrying one.
     */
    private static boolean isFixedMode(ForwardingElement element) {
        return element.mode == ForwardingMode.DISABLED || element.mode == ForwardingMode.VOICEMAIL
                || element.mode == ForwardingMode.PA || element.mode == ForwardingMode.SWITCHBOARD;
    }

    public static String getNameOrNumberFromElement(ForwardingElement forwardingElement) {
        // Unlike the status-screen version, this falls back to the name when the number is null or
        // empty, because USER_DEFINED entries built here keep their number in name.
        return TextUtils.isEmpty(forwardingElement.number) ? forwardingElement.name : forwardingElement.number;
    }

    private void addChooseNumber() {
        add(ForwardingMode.PROVIDE_NUMBER, context.getString(R.string.forwardingmode_provide_number));
    }

    /**
     * Sets only mode and name; the number field is not assigned here.
     */
    private void add(ForwardingMode forwardingMode, String name) {
        ForwardingElement forwardingElement = new ForwardingElement();
        forwardingElement.mode = forwardingMode;
        forwardingElement.name = name;
        forwardingElements.add(forwardingElement);
    }

    /**
     * The first match wins. An absent mode gives 0, which is the DISABLED entry.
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
