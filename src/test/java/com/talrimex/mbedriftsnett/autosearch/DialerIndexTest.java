/*
 * Signs in through the harness and checks that sign-in scheduled a repeating alarm with a
 * twelve-hour interval. It then fires the alarm's pending intent, runs the indexing service that
 * the alarm starts, and queries the built index with keypad digit strings. Order matters here: the
 * services started by sign-in are drained first, so the next started service seen after the alarm
 * fires is the one the alarm triggered.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.database.DialerEntryFacade;
import com.talrimex.mbedriftsnett.dialer.service.DialerIndexService;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job R10: the dialer index, built from the phone's contacts (the harness's stand-in) when the 12-hour alarm the main screen sets goes off. */
@RunWith(RobolectricTestRunner.class)
public class DialerIndexTest {

    @Rule
    public AppHarness app = new AppHarness();

    @Test
    public void alarmBuildsTheIndexThatKeypadDigitsSearch() throws Exception {
        app.signIn();

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is twelve hours.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
        PendingIntent operation = alarm.operation;
        // The empty loop pops every queued started service; without it, the getNextStartedService
        // call below could return a service started at sign-in instead of the indexing service.
        while (shadowOf(app()).getNextStartedService() != null) {
            // services the sign-in started
        }
        operation.send();
        AppHarness.idle();

        Intent index = shadowOf(app()).getNextStartedService();
        assertEquals(DialerIndexService.class.getName(), index.getComponent().getClassName());
        // Robolectric only records the started intent, so the service is built here and its
        // handler run directly with that intent.
        Robolectric.buildIntentService(DialerIndexService.class, index).create().handleIntent();

        // The digits follow the phone keypad letters K=5, N=6, U=8, T=8, and must match exactly
        // one entry.
        List<DialerEntry> found = new DialerEntryFacade(app()).filter("5688", true, false); // K-N-U-T
        assertEquals(1, found.size());
        assertEquals("Knut Moen", found.get(0).displayName);
        // 6636 spells M=6, O=6, E=3, N=6, which is the second word of the name, so matching starts
        // at word starts too; the check asks for at least one hit because other entries may also
        // match.
        assertTrue(new DialerEntryFacade(app()).filter("6636", true, false).size() >= 1); // M-O-E-N, the word start
    }
}
