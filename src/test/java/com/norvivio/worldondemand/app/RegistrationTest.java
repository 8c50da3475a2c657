/*
 * Tests the free registration form. submit() fills the five fields in FIELDS order and presses
 * submit. The tests then read either a toast from the local field checks or, through
 * replyDialog(), the dialog opened by the server's reply after the wait dialog. They cover a
 * success that creates the account, rejected input, a duplicate e-mail, and leaving the screen
 * while the server holds the request.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Free registration and its field checks. */
public class RegistrationTest extends AppTest {

    /**
     * submit() pairs these with its values by index: first name, last name, e-mail, password,
     * repeated password.
     */
    private static final int[] FIELDS = {R.id.fnameField, R.id.lnameField, R.id.emailField, R.id.passwordField,
            R.id.repasswordField};

    /**
     * Needs at least five values; each one fills the field at the same index.
     */
    private static void submit(Activity a, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
        }
        a.findViewById(R.id.submitButton).performClick();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** The dialog that the server's reply opens (after the wait dialog). */
    private static AlertDialog replyDialog() throws Exception {
        // The reply dialog replaces the wait dialog, so the latest alert dialog is polled until
        // its message changes.
        waitFor(() -> !"Please wait...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registrationShowsServerSuccess() throws Exception {
        Activity a = Robolectric.buildActivity(FreeRegistrationActivity.class).setup().get();
        submit(a, "Nina", "Park", "nina@mail.example", "nina123", "nina123");
        AlertDialog d = replyDialog();
        assertEquals("Success", shadowOf(d).getTitle());
        assertEquals("Registration successful. You can now log in.", shadowOf(d).getMessage());
        assertEquals("Nina Park", account("nina@mail.example").get("fullname").getAsString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the screen.
        waitFor(a::isFinishing);
    }

    @Test
    public void registrationFieldChecksAndServerError() throws Exception {
        Activity a = Robolectric.buildActivity(FreeRegistrationActivity.class).setup().get();
        // A one-letter first name counts as an unfilled field.
        submit(a, "N", "Park", "nina@mail.example", "nina123", "nina123");
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        submit(a, "Nina", "Park", "nina.park@mail", "nina123", "nina123");
        assertEquals("Please enter correct email address", ShadowToast.getTextOfLatestToast());
        submit(a, "Nina", "Park", "nina@mail.example", "nina123", "nina124");
        assertEquals("Both passwords must match each other", ShadowToast.getTextOfLatestToast());
        // No alert dialog after the three rejected submits shows that the local checks stopped
        // before any request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        submit(a, "Frank", "Stone", "frank@mail.example", "frank1", "frank1");
        AlertDialog d = replyDialog();
        assertEquals("Error", shadowOf(d).getTitle());
        assertEquals("This e-mail is already registered", shadowOf(d).getMessage());
        // The negative button dismisses the error and keeps the screen open.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !d.isShowing());
        // The names are kept, while the e-mail and both password fields are cleared.
        assertEquals("Frank|Stone|||", text(a, FIELDS[0]) + "|" + text(a, FIELDS[1]) + "|" + text(a, FIELDS[2])
                + "|" + text(a, FIELDS[3]) + "|" + text(a, FIELDS[4]));
        assertFalse(a.isFinishing());
    }

    @Test
    public void leavingDuringTheRequestLeavesNoDialogBehind() throws Exception {
        ActivityController<FreeRegistrationActivity> c = Robolectric.buildActivity(FreeRegistrationActivity.class).setup();
        AlertDialog wait;
        // While the test holds the server's lock, the server's request thread blocks as soon as a
        // request arrives.
        Object lock = LoginTest.server("LOCK");
        synchronized (lock) { // the server holds the request until the screen is gone
            submit(c.get(), "Nina", "Park", "nina@mail.example", "nina123", "nina123");
            wait = ShadowAlertDialog.getLatestAlertDialog();
            // A BLOCKED thread named stub-server shows the request is in flight before the screen
            // is torn down.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> "stub-server".equals(t.getName()) && t.getState() == Thread.State.BLOCKED));
            c.pause().stop().destroy();
        }
        // After the lock is released the server writes the account; reading its data under the
        // same lock avoids seeing a half-written state.
        waitFor(() -> {
            synchronized (lock) { // the server is writing the new account meanwhile
                return LoginTest.server("data").toString().contains("nina@mail.example");
            }
        });
        // Gives the reply time to come back, then runs the main-looper tasks it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog was opened after the wait dialog, and the wait dialog itself is closed.
        assertEquals(wait, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(wait.isShowing());
    }
}
