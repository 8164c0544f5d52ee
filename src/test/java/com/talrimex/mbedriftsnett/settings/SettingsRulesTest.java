/*
 * Robolectric tests that call the forwarding and settings code directly, with no screens involved.
 * The forwarding test merges newly chosen elements with stored ones through ForwardingHelper and
 * checks the XML that ForwardingInfoXmlWriter builds from the result. The mode-list test seeds
 * ForwardingUserProvidedStore and reads the busy choices back from
 * CallForwardingSettingsModesDataSource. The preference test writes each value from a resource
 * array into the default shared preferences and reads it back through AndroidSettings. The helpers
 * stored and store build a bare element and write one preference string.
 */
package com.talrimex.mbedriftsnett.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.forwarding.ForwardingSpinnerType;
import com.talrimex.mbedriftsnett.activity.status.forwarding.CallForwardingSettingsModesDataSource;
import com.talrimex.mbedriftsnett.activity.status.forwarding.ForwardingUserProvidedStore;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.service.callforwarding.ForwardingHelper;
import com.talrimex.mbedriftsnett.service.callforwarding.ForwardingInfoXmlWriter;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules settings and forwarding rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /** A chosen no-reply delay is sent; a rule sent without one keeps the stored delay. */
    @Test
    public void forwardingDelays() {
        Configuration conf = new Configuration();
        conf.callForwarding = new ForwardingInfo();
        conf.callForwarding.switchBoardNumber = "+4722001000";
        // The stored no-reply element has delay 20, and the new user-defined one asks for 30 with
        // the number "987 65 432". The expected XML therefore carries delay 30 and forwardTo
        // 98765432, with the spaces removed.
        ForwardingElement noReply = ForwardingHelper.getUpdatedElement(stored(ForwardingMode.SWITCHBOARD, "20"),
                ForwardingHelper.createForwardingElement(ForwardingMode.USER_DEFINED, "987 65 432", "30"));
        // The new busy element has a null delay, so the stored delay of 10 is expected in the
        // output. As a PA mode it has no forwardTo element.
        ForwardingElement busy = ForwardingHelper.getUpdatedElement(stored(ForwardingMode.VOICEMAIL, "10"),
                ForwardingHelper.createForwardingElement(ForwardingMode.PA, null, null));

        // The configuration only supplies the switchboard number. The expected string fixes the
        // order as switchboard number, then noreply, then busy.
        String xml = ForwardingInfoXmlWriter.toXml(ForwardingHelper.createForwardingInfo(conf, busy, noReply));
        assertTrue(xml, xml.contains("<switchBoardNumber>+4722001000</switchBoardNumber>"
                + "<noreply><mode>USER_DEFINED</mode><delay>30</delay><forwardTo>98765432</forwardTo></noreply>"
                + "<busy><mode>PA</mode><delay>10</delay></busy>"));
    }

    /** A fixed mode forwarded to, such as the personal assistant, leaves the user's own number offered. */
    @Test
    public void ownForwardingNumberOutlivesAFixedMode() {
        Context context = RuntimeEnvironment.getApplication();
        // This busy number stays in the store's singleton. The mode list has to take it from
        // there, because the stored PA element carries no number.
        ForwardingUserProvidedStore.getInstance(context).setUserProvidedBusyNumber("12345678");
        ForwardingElement assistant = stored(ForwardingMode.PA, null);
        assistant.name = "Personlig assistent";
        List<ForwardingElement> modes = new CallForwardingSettingsModesDataSource(context, new Configuration())
                .getForwardingElements(assistant, ForwardingSpinnerType.BUSY);
        // The user's own number is expected as the second-to-last entry of the busy list.
        ForwardingElement own = modes.get(modes.size() - 2);
        assertEquals(ForwardingMode.USER_DEFINED, own.mode);
        assertEquals("12345678", own.name);
    }

    /** The values the settings screen stores are the ones the app reads back. */
    @Test
    public void preferenceValuesAreReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        AndroidSettings settings = AndroidSettings.getInstance(context);
        // The position is CENTER_VERTICAL before anything is stored.
        assertEquals(Settings.AutoSearchPosition.CENTER_VERTICAL, settings.getAutoSearchPosition());
        String[] positions = context.getResources().getStringArray(R.array.settings_autosearch_position_values);
        // Every enum constant must have exactly one stored value, so a new position needs a
        // matching array entry.
        assertEquals(Settings.AutoSearchPosition.values().length, positions.length);
        for (String position : positions) {
            store(context, R.string.settings_key_autosearchPosition, position);
            // Each stored string must be the name of an enum constant for the read to return it.
            assertEquals(position, settings.getAutoSearchPosition().name());
        }

        String[] languages = context.getResources().getStringArray(R.array.settings_language_values);
        // The first language value must equal the prefix string the app treats as its Norwegian
        // choice.
        assertEquals(context.getString(R.string.settings_language_no_prefix), languages[0]);
        for (String language : languages) {
            store(context, R.string.settings_key_changeLanguage, language);
            assertEquals(language, settings.getCurrentLanguageCode());
        }
    }

    private static ForwardingElement stored(ForwardingMode mode, String delay) {
        ForwardingElement element = new ForwardingElement();
        element.mode = mode;
        element.delay = delay;
        return element;
    }

    /**
     * commit writes synchronously, so the next read through AndroidSettings sees the new value.
     */
    private static void store(Context context, int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
    }
}
