/*
 * Checks the rules behind the call log and favourites directly against their classes, with no UI
 * or sign-in. It covers calls stored in the call log database and collapsed by the call log
 * service, phone number parsing across the accepted input forms, the dialer log keeping one row
 * per number, and the validators of the favourite form. The put helper builds a call entry from a
 * time in seconds, a number and a type.
 */
package com.talrimex.mbedriftsnett.contacts;

import com.talrimex.mbedriftsnett.activity.favorite.FavoriteUtils;
import com.talrimex.mbedriftsnett.callog.CallLogDatabase;
import com.talrimex.mbedriftsnett.callog.DialerCallLogDatabase;
import com.talrimex.mbedriftsnett.domain.CallLogEntry;
import com.talrimex.mbedriftsnett.domain.CallLogEntryGroup;
import com.talrimex.mbedriftsnett.domain.CallLogEntryType;
import com.talrimex.mbedriftsnett.service.callog.CallLogService;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the call log and the favourites rest on: grouping of calls, the forms of a phone number, the favourite form. */
@RunWith(RobolectricTestRunner.class)
public class CallLogRulesTest {

    /** Stored calls come back newest first, grouped only while number and type stay the same. */
    @Test
    public void callsAreGroupedWhileNumberAndTypeRepeat() {
        // The insertion order differs from the time order: the 1-second call is stored before the
        // 5-second one, so the grouping must sort by time.
        CallLogDatabase db = new CallLogDatabase(app());
        put(db, 9, "+4722334455", CallLogEntryType.INCOMING);
        put(db, 8, "+4722334455", CallLogEntryType.INCOMING);
        put(db, 7, "+4722334455", CallLogEntryType.MISSED);
        put(db, 6, "+4795123456", CallLogEntryType.OUTGOING);
        put(db, 1, "+4722334455", CallLogEntryType.INCOMING);
        put(db, 5, "00000000", CallLogEntryType.INCOMING);
        List<CallLogEntryGroup> groups = new CallLogService(app(), AndroidSettings.getInstance(app()), db,
                new DialerCallLogDatabase(app())).getCollapsedCallLog();

        // Newest first: calls at 9 and 8 s (incoming, same number) join one group; 7 s is missed
        // and starts a new one; 6 s is another number; 5 s is hidden; 1 s repeats the first number
        // and type but is separated by the others, so it forms a fifth group.
        assertEquals(5, groups.size());
        assertEquals(2, groups.get(0).getTotalCount());
        // The group's latest call is the one at 9 s, stored as 9000 ms.
        assertEquals(9000, groups.get(0).getLatestCallLogEntry().timeStamp.getTime());
        assertEquals(CallLogEntryType.MISSED, groups.get(1).type);
        assertEquals("+4795123456", groups.get(2).phoneNumber.getFullNumber());
        assertTrue(groups.get(3).phoneNumber.isHidden());
        assertEquals(1, groups.get(4).getTotalCount());
    }

    /** The forms a number comes in all give the same full number; a queue call gives its queue and the caller; hidden is known. */
    @Test
    public void phoneNumberForms() {
        // Plus prefix, 00 prefix, a bare country code and the spaced national form must all
        // normalise to the same full and display numbers.
        for (String form : new String[]{"+4722334455", "004722334455", "4722334455", "22 33 44 55"}) {
            assertEquals(form, "+4722334455", PhoneNumber.parse(form).getFullNumber());
            assertEquals(form, "22 33 44 55", PhoneNumber.parse(form).getDisplayFormatWithOptionalIntPrefix());
        }
        // A single string yields both a queue number and the caller's full number, as the next
        // three asserts show.
        PhoneNumber viaQueue = PhoneNumber.parse("10100098765432");
        assertTrue(viaQueue.isViaQueue());
        assertEquals("1000", viaQueue.getQueueNumber());
        assertEquals("+4798765432", viaQueue.getFullNumber());
        assertEquals(PhoneNumber.MOBILE, PhoneNumber.parse("+47 951 23 456").getType());
        assertEquals(PhoneNumber.FIXED, PhoneNumber.parse("22334455").getType());
        assertEquals("+46812345678", PhoneNumber.parse("+46812345678").getFullNumber());
        // The country code is taken as the four digits 1242, not just 1.
        assertEquals("1242", PhoneNumber.parse("+12425551234").getCountryCode());
        assertEquals("+38344123456", PhoneNumber.parse("+38344123456").getFullNumber());
        // The PhoneNumber class of the telephony package must agree with the app's own class on
        // this number.
        assertEquals("+38344123456", com.tortevio.aquarius_telephony.phone.PhoneNumber.parse("+38344123456").getFullNumber());
        assertTrue(PhoneNumber.parse("00000000").isHidden());
        // Empty input returns null instead of a number object.
        assertNull(PhoneNumber.parse(""));
    }

    /** The dialer takes a number's newest call, with the name it had then. */
    @Test
    public void dialerTakesTheNewestCallOfANumber() {
        DialerCallLogDatabase db = new DialerCallLogDatabase(app());
        for (String name : new String[]{"Old", "New"}) {
            CallLogEntry entry = new CallLogEntry();
            // Two calls from the same number, the older at 1 s named Old and the newer at 9 s
            // named New.
            entry.timeStamp = new Date("Old".equals(name) ? 1000L : 9000L);
            entry.phoneNumber = PhoneNumber.parse("+4722334455");
            entry.type = CallLogEntryType.INCOMING;
            entry.firstName = name;
            db.insertCallLogEntry(entry);
        }
        List<CallLogEntry> log = db.getDialerCallLog();
        assertEquals(1, log.size());
        assertEquals("New", log.get(0).firstName);
    }

    /** A favourite needs a name of two characters and a number of three digits (or * # +), without spaces. */
    @Test
    public void favouriteFormRules() {
        assertTrue(FavoriteUtils.createNameValidator().isValid("Al"));
        assertFalse(FavoriteUtils.createNameValidator().isValid("A"));
        assertTrue(FavoriteUtils.createNumberValidator().isValid("+4761234567"));
        assertTrue(FavoriteUtils.createNumberValidator().isValid("*21#"));
        // Spaces make a number invalid even with enough digits, and two digits are too few.
        assertFalse(FavoriteUtils.createNumberValidator().isValid("61 23 45 67"));
        assertFalse(FavoriteUtils.createNumberValidator().isValid("12"));
    }

    private static void put(CallLogDatabase db, int seconds, String number, CallLogEntryType type) {
        CallLogEntry entry = new CallLogEntry();
        entry.timeStamp = new Date(seconds * 1000L);
        entry.phoneNumber = PhoneNumber.parse(number);
        entry.type = type;
        db.put(entry);
    }
}
