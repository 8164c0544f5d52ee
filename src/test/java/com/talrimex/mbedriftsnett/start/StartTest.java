/*
 * Drives the app's first start with Robolectric on a fixed 360x640 dp xhdpi screen, with the
 * AppHarness rule giving each test a new server and emptied app stores. launch() starts the app as
 * the launcher does and follows it to the screen it opens, so asserting on that screen's class
 * checks where the start goes: the terms on a fresh install, the login once the terms are
 * accepted, and the main screen once the intro has been seen. Calling launch() a second time
 * within one test checks what the first run stored. Native graphics mode lets writePng draw the
 * real window into a bitmap.
 */
package com.talrimex.mbedriftsnett.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.login.LoginActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.terms.AcceptTermsActivity;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.tutorial.TutorialActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.talrimex.mbedriftsnett.testing.AppHarness.launch;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S1-S3: the start, the terms and the what's-new intro. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * JUnit runs this rule's before and after around every test, so each test begins as a fresh
     * install with no stored acceptance.
     */
    @Rule
    public AppHarness app = new AppHarness();

    /** S1 (also the README's start command): a fresh install shows the terms; the PNG goes to target/. */
    @Test
    public void freshInstallShowsTheTerms() throws Exception {
        // launch() returns the activity the startup activity started, not the launcher entry
        // itself, so this is the first screen a user sees.
        Activity first = launch();
        assertTrue(first instanceof AcceptTermsActivity);
        TextView text = first.findViewById(R.id.term_full_content_text);
        // Checked by substring because the privacy link string sits inside the longer terms text.
        assertTrue(text.getText().toString().contains(first.getString(R.string.terms_privacy_url)));
        // The path is relative to the test's working directory, and writePng creates the missing
        // folder.
        writePng(first, new File("target/first-screen.png"));
    }

    /** S2: the box enables accept; accepting stores it and the start goes on to the login, not the terms again. */
    @Test
    public void acceptingTheTermsGoesOnToLogin() {
        Activity terms = launch();
        Button accept = terms.findViewById(R.id.terms_accept_button);
        // Accept stays disabled until the checkbox has been ticked.
        assertFalse(accept.isEnabled());
        terms.findViewById(R.id.terms_checkbox).performClick();
        assertTrue(accept.isEnabled());

        // acceptTerms presses accept and follows two started activities in turn, returning the
        // second one.
        Activity login = AppHarness.acceptTerms(terms);
        assertTrue(login instanceof LoginActivity);
        // The terms screen finishes itself rather than stay under the login.
        assertTrue(terms.isFinishing());
        // A new launch in the same test skips the terms, so the acceptance was stored and not only
        // held by the finished screen.
        assertTrue(launch() instanceof LoginActivity);
    }

    /** S3: after sign-in the intro shows once; its button stores it as seen and the next start has none. */
    @Test
    public void introShowsOnceAfterSignIn() {
        MainActivity main = app.signIn();
        // The intro is the activity that the main screen starts right after sign-in.
        TutorialActivity intro = next(main);
        Button button = intro.findViewById(R.id.tutorial_skip_button);
        assertEquals(intro.getString(R.string.tutorial_button_text_any_page), button.getText().toString());
        button.performClick();
        assertTrue(intro.isFinishing());

        Activity again = launch();
        assertTrue(again instanceof MainActivity);
        AppHarness.idle();
        // A relaunch reaches the main screen directly; after idling, no further started activity
        // shows the intro did not open again.
        assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
    }

    /**
     * The decor view is the whole window; each size is clamped to at least 1 because
     * Bitmap.createBitmap rejects a zero width or height, which a view that was never laid out
     * reports. PNG is lossless, so the quality of 100 has no effect.
     */
    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
