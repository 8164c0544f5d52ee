/*
 * Robolectric tests for the "My profile" screen reached through the navigation drawer. They check
 * that the about-me text and picture come from the server's user record, then change the text, add
 * a picture and delete it. Adding a picture runs a chain of activities: the source list, a
 * registered gallery pick intent, a generated PNG handed back as the pick result, the cropper, and
 * the save menu. Each step forwards results by hand with receiveResult and checks the outcome in
 * the server's user record and its recorded profile POSTs.
 */
package com.talrimex.mbedriftsnett.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.ImageCropperActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.State;

import static com.talrimex.mbedriftsnett.contacts.Screens.text;
import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C6-C7: my profile, and editing its text and picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    /**
     * Fresh app and server state per test; app.state().mainUser() is the record that the profile
     * screen shows and that saves change.
     */
    @Rule
    public AppHarness app = new AppHarness();

    /** C6: the drawer's "My profile" shows the about-me text and the picture the server holds. */
    @Test
    public void myProfileShowsTextAndPicture() {
        MainActivity main = app.signIn();
        openProfile(main);
        // The text shown must equal the server's aboutMe value for the signed-in user.
        assertEquals(app.state().mainUser().aboutMe, text(main, R.id.status_about_me));
        // Counts requests whose path starts with img/user/; at least one means the picture was
        // requested from the server.
        waitUntil(() -> requests("img/user/") > 0);
        ImageView picture = main.findViewById(R.id.circle_image_view);
        // Waits until the image view holds a drawable wider than 48 pixels; any narrower drawable
        // keeps the wait going.
        waitUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() > 48);
    }

    /** C7: a new text is saved; a picked picture is cropped and sent; then the picture is deleted. */
    @Test
    public void editTextAndPicture() throws Exception {
        // Storage permissions are granted up front so that picking a picture does not stop at a
        // permission request.
        AppHarness.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An activity is registered that answers ACTION_PICK on content URIs, so the gallery
        // choice resolves to a startable activity.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("gallery.app", "gallery.app.Pick"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("gallery.app", "gallery.app.Pick"),
                pickFilter());
        MainActivity main = app.signIn();
        openProfile(main);
        State.User me = app.state().mainUser();

        ((TextView) main.findViewById(R.id.status_about_me)).setText("Nå i Bergen");
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_save).isEnabled());
        shadowOf(main).clickMenuItem(R.id.menu_save);
        // The save runs off the main thread; the test waits until the server's user record holds
        // the new text.
        waitUntil(() -> "Nå i Bergen".equals(me.aboutMe));
        AppHarness.waitForNoProgress(main);

        // The old picture array is kept so that the later wait can compare references: any new
        // array stored by the server ends the wait.
        byte[] before = me.picture;
        main.findViewById(R.id.my_profile_edit_image).performClick();
        // Item 0 of the source list is the gallery, which starts the pick intent taken next.
        pick(0);
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is a file URI to a generated 300×200 PNG, delivered to main as the
        // gallery's answer.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(samplePicture()));
        ImageCropperActivity cropper = next(main);
        shadowOf(cropper).clickMenuItem(R.id.menu_done);
        // The cropper finishes asynchronously after Done, so the test waits for isFinishing before
        // reading its result.
        waitUntil(cropper::isFinishing);
        shadowOf(main).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(main).clickMenuItem(R.id.menu_save);
        waitUntil(() -> me.picture != before);
        AppHarness.waitForNoProgress(main);
        // The picture upload is sent as profilePictureData in the last profile POST, and the
        // about-me text saved earlier is unchanged.
        assertTrue(lastProfilePost().contains("<profilePictureData>"));
        assertEquals("Nå i Bergen", me.aboutMe);

        // Once Glide has loaded the new picture, the image view holds a SquaringDrawable; the
        // deletion starts only after that.
        waitUntil(() -> ((ImageView) main.findViewById(R.id.circle_image_view)).getDrawable()
                instanceof com.bumptech.glide.request.target.SquaringDrawable);
        main.findViewById(R.id.my_profile_edit_image).performClick();
        // Item 2 of the list is delete; it asks for confirmation, and the dialog's positive button
        // confirms it.
        pick(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> me.picture == null);
        // Deleting sends deleteImage true and leaves the server's picture null.
        assertTrue(lastProfilePost().contains("<deleteImage>true</deleteImage>"));
    }

    /**
     * Clicks every drawer row, among the children laid out, whose text is the My profile title. It
     * then waits until the about-me view exists and has text, which means the profile has loaded.
     */
    private static void openProfile(MainActivity main) {
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (text(drawer.getChildAt(i), R.id.drawer_menu_item_text).equals(main.getString(R.string.my_profile_fragment_title))) {
                drawer.getChildAt(i).performClick();
            }
        }
        waitUntil(() -> main.findViewById(R.id.status_about_me) != null
                && ((TextView) main.findViewById(R.id.status_about_me)).length() > 0);
    }

    /** Taps item {@code index} of the picture-source list (gallery, camera, delete). */
    private static void pick(int index) {
        // Idling first lets the dialog be shown. The item click passes index as both position and
        // id.
        AppHarness.idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(index), index, index);
        AppHarness.idle();
    }

    /**
     * An implicit intent only resolves to activities whose filter has CATEGORY_DEFAULT, so the
     * filter carries it along with ACTION_PICK and the content scheme.
     */
    private static IntentFilter pickFilter() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        return filter;
    }

    /**
     * Writes a solid-coloured 300×200 bitmap as PNG into the cache directory and returns its file
     * URI. The quality of 100 has no effect for PNG, which is lossless. try-with-resources closes
     * the stream before the URI is used.
     */
    private static Uri samplePicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Counts recorded requests whose path starts with pathStart; zero if none match.
     */
    private int requests(String pathStart) {
        int n = 0;
        for (State.Req req : app.state().requests) {
            if (req.path.startsWith(pathStart)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Keeps overwriting body so that the last matching POST to configuration/user-profile wins;
     * the test fails if no profile POST was recorded.
     */
    private String lastProfilePost() {
        String body = null;
        for (State.Req req : app.state().requests) {
            if ("POST".equals(req.method) && req.path.endsWith("configuration/user-profile")) {
                body = req.body;
            }
        }
        assertNotNull(body);
        return body;
    }
}
