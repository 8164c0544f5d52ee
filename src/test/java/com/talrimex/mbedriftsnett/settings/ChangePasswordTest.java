/*
 * One Robolectric test follows the forgotten-password path from the login screen, after the terms
 * are accepted, into ChangePasswordActivity. It checks that short input is refused, that sending
 * first asks for the SEND_SMS permission, and that the SMS goes out once the grant is delivered by
 * calling onRequestPermissionsResult directly. The activity's result is then handed back to the
 * login activity by hand, and the login form must hold the new password and show a toast saying
 * so.
 */
package com.talrimex.mbedriftsnett.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.telephony.SmsManager;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.ChangePasswordActivity;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S6: a forgotten password is set by SMS from the login screen and filled into the login form. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    @Test
    public void newPasswordIsSentBySmsAndFilledIn() {
        Activity login = AppHarness.acceptTerms(AppHarness.launch());
        login.findViewById(R.id.login_btn_forgot_pw).performClick();
        Activity change = next(login);
        assertTrue(change instanceof ChangePasswordActivity);
        TextInputLayout password = change.findViewById(R.id.change_password_layout);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // Both the empty and the three-letter password show the error on the layout, send no SMS
        // and leave the activity open.
        for (String refused : new String[]{"", "abc"}) {
            password.getEditText().setText(refused);
            change.findViewById(R.id.change_password_send_button).performClick();
            assertEquals(change.getString(R.string.change_password_error), String.valueOf(password.getError()));
            assertNull(sms.getLastSentTextMessageParams());
            assertFalse(change.isFinishing());
        }

        // The permission is denied first, so pressing send must ask for it instead of sending.
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        password.getEditText().setText("Nytt2024");
        change.findViewById(R.id.change_password_send_button).performClick();
        // The request asks for SEND_SMS alone, and nothing is sent while it is pending.
        ShadowActivity.PermissionsRequest asked = shadowOf(change).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, asked.requestedPermissions);
        assertNull(sms.getLastSentTextMessageParams());
        AppHarness.grantPermissions(Manifest.permission.SEND_SMS);
        // The result reuses the recorded request code so the activity can match it to its own
        // request; the grant is made in the harness first.
        change.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The message goes to 1999 with the new password after the word PASSORD, e.g. "PASSORD
        // Nytt2024".
        assertEquals("1999", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("PASSORD Nytt2024", sms.getLastSentTextMessageParams().getText());
        assertTrue(change.isFinishing());
        // The login activity receives the result code and intent that change set, matched by the
        // intent change was started with.
        shadowOf(login).receiveResult(change.getIntent(), shadowOf(change).getResultCode(),
                shadowOf(change).getResultIntent());
        TextInputLayout loginPassword = login.findViewById(R.id.login_edittext_password_layout);
        assertEquals("Nytt2024", loginPassword.getEditText().getText().toString());
        assertEquals(login.getString(R.string.login_password_autocompleted), ShadowToast.getTextOfLatestToast());
    }
}
