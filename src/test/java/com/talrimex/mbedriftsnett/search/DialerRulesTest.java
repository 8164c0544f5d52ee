package com.talrimex.mbedriftsnett.search;

import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.dialer.database.DialerEntryFacade;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.CallUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;

/** The dialer's matching (keypad letters at a word start, digits anywhere in a number) and its ordering. */
@RunWith(RobolectricTestRunner.class)
public class DialerRulesTest {

    @Rule
    public AppHarness harness = new AppHarness();

    @Test
    public void keypadMatchingAndOrdering() throws Exception {
        FavoritesDatabase favourites = new FavoritesDatabase(app());
        favourites.createOrUpdateFavorite(new FavoriteEntry(null, "+4791234001", "Brita Ås"));
        favourites.createOrUpdateFavorite(new FavoriteEntry(null, "+4791234002", "Cara Sørli"));
        favourites.createOrUpdateFavorite(new FavoriteEntry(null, "+4791234003", "Åse Bratt"));
        favourites.createOrUpdateFavorite(new FavoriteEntry(null, "+4791234004", "27 Taxi"));
        DialerEntryFacade dialer = new DialerEntryFacade(app());
        dialer.constructLookupDatabase();

        // 2-7 at the start of a word (B-r, Å-s, "27"), with the phone's "Thomas Bråten"; not inside "Cara"
        // (c-a-r-a); letters before others, then by name
        assertEquals(Arrays.asList("Brita Ås", "Thomas Bråten", "Åse Bratt", "27 Taxi"), names(dialer.filter("27", true, false)));
        // digits anywhere in a number
        assertEquals(Arrays.asList("Cara Sørli"), names(dialer.filter("1234002", true, false)));
        // typed letters: the start of a word of the name
        assertEquals(Arrays.asList("Åse Bratt"), names(dialer.filter("bra", false, false)));

        // the most called first
        CallUtils.callNumber(app(), "+4791234003");
        CallUtils.callNumber(app(), "+4791234003");
        waitUntil(() -> names(dialer.filter("27", true, false)).get(0).equals("Åse Bratt"));
        assertEquals(Arrays.asList("Åse Bratt", "Brita Ås", "Thomas Bråten", "27 Taxi"), names(dialer.filter("27", true, false)));
    }

    private static List<String> names(List<DialerEntry> entries) {
        List<String> names = new ArrayList<>();
        for (DialerEntry entry : entries) {
            names.add(entry.displayName);
        }
        return names;
    }
}
