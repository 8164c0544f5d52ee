package com.talrimex.mbedriftsnett.contacts;

import android.app.Activity;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.robolectric.Robolectric;

import standin.ContactsStandIn;

/** What the tests of this area do on the main screen: pick a tab, find a row, come back to a screen. */
final class Screens {

    private Screens() {
    }

    /** The phone's contacts (the stand-in provider, seeded with its address book). */
    static void phoneContacts() {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Shows tab 0 (call log), 1 (search) or 2 (favourites) of the main screen and returns its list once it has rows. */
    static RecyclerView tab(Activity main, int position, int listId) {
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(position);
        RecyclerView list = main.findViewById(listId);
        AppHarness.waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** The row of the list whose name starts with {@code name} (scrolled to if needed), or null. */
    static View row(RecyclerView list, String name) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppHarness.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView nameView = list.getChildAt(i).findViewById(R.id.list_item_name);
                if (nameView.getText().toString().startsWith(name)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The user comes back to {@code activity} from a screen it started (it is paused and resumed). */
    static void backTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        });
        AppHarness.idle();
    }
}
