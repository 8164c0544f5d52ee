/*
 * Unit checks of status rules without any screen: which text a presence gets from a reason id and
 * an availability, which queues count as active and how agents are ordered, and how
 * ForwardingModesManager remembers and checks a forwarding. Domain objects are built directly by
 * setting their fields; Robolectric supplies the application context whose resources hold the
 * texts.
 */
package com.talrimex.mbedriftsnett.status;

import android.content.Context;
import android.content.res.Resources;

import com.talrimex.mbedriftsnett.activity.status.forwarding.CallForwardingModesDataSource;
import com.talrimex.mbedriftsnett.activity.status.forwarding.ForwardingModesManager;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.comparator.AgentComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    /**
     * The application context provides the string resources the presence texts and forwarding
     * elements are made from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void presenceTextsOfOtherUsers() {
        AbsenceReason lunch = new AbsenceReason();
        lunch.id = 2;
        lunch.description = "Lunch";
        Configuration configuration = new Configuration();
        configuration.absenceReasons = Collections.singletonList(lunch);
        // The source offers only one absence reason, Lunch with id 2, so any other id has no
        // description.
        Presence.ConfigSource source = new Presence.ConfigSource() {
            public Configuration getConfiguration() { return configuration; }
            public Resources getResources() { return context.getResources(); }
        };
        assertEquals("Lunch", Presence.getPresenceStatusTextWithSource(source, 2, AvailabilityStatus.UNAVAILABLE));
        // With UNAVAILABLE the text comes from the reason id: id 2 finds "Lunch", while id 9
        // matches no reason and gives "Unknown".
        assertEquals("Unknown", Presence.getPresenceStatusTextWithSource(source, 9, AvailabilityStatus.UNAVAILABLE));
        // For other availabilities the id is ignored: id 2 with ONLINE still gives "Available".
        assertEquals("Available", Presence.getPresenceStatusTextWithSource(source, 2, AvailabilityStatus.ONLINE));
        assertEquals("Busy", Presence.getPresenceStatusTextWithSource(source, -1, AvailabilityStatus.BUSY));
        assertEquals("Offline", Presence.getPresenceStatusTextWithSource(source, -1, AvailabilityStatus.OFFLINE));
        // A null availability gives "Unknown" text and, below, no colour drawable.
        assertEquals("Unknown", Presence.getPresenceStatusTextWithSource(source, -1, null));
        assertNull(Presence.getStatusColorDrawable(context, null, true));
    }

    @Test
    public void queueStates() {
        HuntGroup sales = group("Sales", QueueState.LOGGED_IN);
        HuntGroup support = group("Support", QueueState.LOGGED_OUT);
        SelfStatus status = new SelfStatus();
        status.setHuntGroups(Arrays.asList(sales, support));
        // Only the logged-in group counts as active; deactivateAllQueues leaves none.
        assertEquals(Collections.singletonList(sales), status.getActiveQueues());
        status.deactivateAllQueues();
        assertEquals(0, status.getActiveQueues().size());

        List<Agent> agents = new ArrayList<>(Arrays.asList(agent("Ola", QueueState.LOGGED_OUT),
                agent("Kari", QueueState.LOGGED_IN), agent("Per", QueueState.LOGGED_OUT)));
        Collections.sort(agents, new AgentComparator());
        // The one logged-in agent comes first even though she was second in the list, and Ola
        // stays ahead of Per.
        assertEquals("Kari", agents.get(0).firstName); // logged-in agents first
        assertEquals("Ola", agents.get(1).firstName);
    }

    @Test
    public void latestAbsenceForwardingIsOfferedFirst() {
        Configuration configuration = new Configuration();
        configuration.voiceMail = true;
        configuration.callForwarding = new ForwardingInfo();
        // Voicemail on and an empty ForwardingInfo set which elements the source offers; the test
        // relies on voicemail at index 1 and the user-defined number at index 3.
        CallForwardingModesDataSource dataSource = new CallForwardingModesDataSource(context, configuration);
        List<ForwardingElement> elements = dataSource.getForwardingElements(new ForwardingElement());
        ForwardingModesManager manager = new ForwardingModesManager(context, dataSource);

        manager.persistForwarding(elements.get(1)); // voicemail
        // With no element given, the index is that of the last stored forwarding, so the voicemail
        // saved above is offered first.
        assertEquals(1, manager.getForwardingIndexForSelectedMode(null));
        ForwardingElement userDefined = elements.get(3);
        assertEquals(ForwardingMode.USER_DEFINED, userDefined.mode);
        // With an element given, its own index is returned.
        assertEquals(3, manager.getForwardingIndexForSelectedMode(userDefined));
        assertEquals(false, manager.validateForwarding(userDefined, "12"));
        // Two digits are refused, while "+47 123", with a country code and a space, is accepted.
        assertEquals(true, manager.validateForwarding(userDefined, "+47 123"));
    }

    private static HuntGroup group(String name, QueueState state) {
        HuntGroup group = new HuntGroup();
        group.name = name;
        group.state = state;
        return group;
    }

    private static Agent agent(String firstName, QueueState state) {
        Agent agent = new Agent();
        agent.firstName = firstName;
        agent.queueState = state;
        return agent;
    }
}
