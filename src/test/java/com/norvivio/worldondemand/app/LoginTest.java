/*
 * Tests the premium, free e-mail and Facebook sign-ins against StubServer. Each test checks the
 * screen that a login opens, the session values it writes to the preferences, and the toasts shown
 * when a login is refused. The static helpers are shared: MainScreenTest reads the server data
 * through server, and chooserFromContentTap uses MainScreenTest's main and tap to reach the
 * sign-in chooser. The server's static fields are read by reflection, so a test can look at or
 * change an account in place before it logs in.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Premium, free e-mail and Facebook sign-in, with their refusals. */
public class LoginTest extends AppTest {

    /** Types the user and password into a login screen and taps its submit button. */
    static Activity submit(Class<? extends Activity> screen, String user, String pass) {
        // A fresh activity is built and set up on every call, so nothing typed on an earlier
        // screen carries over.
        return submit(Robolectric.buildActivity(screen).setup().get(), user, pass);
    }

    /**
     * This overload takes an activity that is already built, such as one started from an intent
     * with extras, and returns it so the caller can read what it started or tap more.
     */
    static Activity submit(Activity a, String user, String pass) {
        ((EditText) a.findViewById(R.id.usernameField)).setText(user);
        ((EditText) a.findViewById(R.id.passwordField)).setText(pass);
        // Only the click happens here; a reply from the server may come later, which is why
        // callers wait for its toast.
        a.findViewById(R.id.submitButton).performClick();
        return a;
    }

    /** Logs in through a login screen; the screen it opens. */
    static Intent login(Class<? extends Activity> screen, String user, String pass) throws Exception {
        // nextStarted is given the submitted screen, so the returned intent is the one that screen
        // started.
        return nextStarted(submit(screen, user, pass));
    }

    /** The sign-in chooser that a channel tap opens while logged out. */
    static Activity chooserFromContentTap() throws Exception {
        // While logged out, tapping the first live item is expected to open LoginActivity, which
        // is then built from that same intent.
        Intent chooser = MainScreenTest.tap(MainScreenTest.main(MainActivity.LAUNCH_LIVE_TV), 0, 0);
        assertOpens(LoginActivity.class, chooser);
        return Robolectric.buildActivity(LoginActivity.class, chooser).setup().get();
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        // Only the target class name is compared, not the extras or flags.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static void waitForToast(final String text) throws Exception {
        // Only the latest toast counts; a matching toast that is followed by another one does not
        // satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // If no view shows the text, get(0) throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** A static field of the stand-in server (its data, reset requests, push tokens). */
    static Object server(String field) throws Exception {
        // getDeclaredField reaches private fields, and get(null) works because the field is
        // static; an unknown name throws NoSuchFieldException.
        Field f = StubServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The stand-in server's account of that username. */
    static JsonObject account(String username) throws Exception {
        // A linear search of the data's "accounts" array by "username". The object returned is the
        // one held in the server data, so changes to it, like the expiry added in a later test,
        // are seen by the server.
        for (JsonElement e : ((JsonObject) server("data")).getAsJsonArray("accounts")) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // An unknown username fails at once with that name as the message.
        throw new IllegalArgumentException(username);
    }

    @Test
    public void premiumLoginStoresSessionAndOpensMain() throws Exception {
        assertOpens(MainActivity.class, login(PremiumLoginActivity.class, "alice", "alice123"));
        assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
        // LOGIN_TYPE values asserted in this class: 1 after Facebook, 2 after premium and 3 after
        // the free e-mail login; LOGIN_STATUS 1 marks a stored session.
        assertEquals(2, prefs().getInt("LOGIN_TYPE", 0));
        assertEquals("1001", prefs().getString("SUBSCRIBER_ID", ""));
        assertEquals("North Valley", prefs().getString("USER_COMMUNITY", ""));
        assertTrue(prefs().getString("USER_INFO", "").contains("Alice Morgan"));
    }

    @Test
    public void premiumLoginRoutesByAccount() throws Exception {
        // Four premium accounts are routed apart: community selection, profile fill-up, an
        // inactive notice and an expired notice.
        Intent community = login(PremiumLoginActivity.class, "carol", "carol123");
        assertOpens(CommunitySelectionActivity.class, community);
        CommunitySelectionActivity select = Robolectric.buildActivity(CommunitySelectionActivity.class, community).setup().get();
        ListView communities = (ListView) select.findViewById(R.id.listView);
        waitFor(() -> communities.getAdapter() != null);
        // The row view comes from getView, so the click does not depend on the list having laid
        // out children.
        communities.performItemClick(communities.getAdapter().getView(0, null, communities), 0, 0);
        shadowOf(select).clickMenuItem(R.id.save_community);
        assertOpens(MainActivity.class, nextStarted(select));
        // Saving the chosen community writes it into that account in the server data.
        assertEquals("North Valley", account("carol").get("community").getAsString());
        Intent fillUp = login(PremiumLoginActivity.class, "bob", "bob123");
        assertOpens(UserFillUpActivity.class, fillUp);
        assertEquals("1002", fillUp.getStringExtra("SUBSCRIBER_ID"));
        Intent inactive = login(PremiumLoginActivity.class, "erin", "erin123");
        assertOpens(UserMessageActivity.class, inactive);
        assertEquals("Your account is not active. Please contact support.", inactive.getStringExtra("MESSAGE_DATA"));
        Intent expired = login(PremiumLoginActivity.class, "dave", "dave123");
        assertOpens(UserMessageActivity.class, expired);
        // startsWith is used because the message goes on after the expiry.
        assertTrue(expired.getStringExtra("MESSAGE_DATA").startsWith("Your subscription expired on 2020-01-31"));
        assertEquals("1005", prefs().getString("SUBSCRIBER_ID", "")); // the refusal stored nothing
    }

    @Test
    public void premiumLoginRefusals() throws Exception {
        // A password of blanks counts as empty, and the toast is checked straight away without
        // waiting for a reply.
        submit(PremiumLoginActivity.class, "alice", "  ");
        assertEquals("Please enter both username and password", ShadowToast.getTextOfLatestToast());
        submit(PremiumLoginActivity.class, "alice", "wrong");
        waitForToast("Invalid username or password");
        // The wrong password leaves no login status, so the default 0 is read.
        assertEquals(0, prefs().getInt("LOGIN_STATUS", 0));
    }

    @Test
    public void premiumLinksAndForgotPassword() throws Exception {
        Activity a = Robolectric.buildActivity(PremiumLoginActivity.class).setup().get();
        a.findViewById(R.id.tvSubscription).performClick();
        assertEquals("https://media-portal.example/apps/subscription.jsp", nextStarted(a).getDataString());
        a.findViewById(R.id.llOpenWodGo).performClick();
        // Without the companion app installed, the tap opens its store page. After a launcher
        // activity is registered for its package, the same tap launches that activity.
        assertEquals("market://details?id=com.norvivio.wodgo", nextStarted(a).getDataString());
        ComponentName wodGo = new ComponentName("com.norvivio.wodgo", "com.norvivio.wodgo.Start");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(wodGo);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(wodGo, launcher);
        a.findViewById(R.id.llOpenWodGo).performClick();
        assertEquals(wodGo, nextStarted(a).getComponent());

        forgotPassword(a, "alice@mail.example");
    }

    /**
     * Opens the forgot-password dialog, sends the address and checks the reply toast. Joining
     * resetRequests with commas makes the check hold only when the list holds exactly this
     * address.
     */
    static void forgotPassword(Activity a, String email) throws Exception {
        a.findViewById(R.id.forgotPasswordText).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.emailField)).setText(email);
        d.findViewById(R.id.forgotButton).performClick();
        waitForToast("Password reset request sent successfully");
        assertEquals(email, String.join(",", (ArrayList<String>) server("resetRequests")));
        // A successful request also closes the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void freeLoginStoresSessionAndOpensMain() throws Exception {
        Activity chooser = chooserFromContentTap();
        chooser.findViewById(R.id.emailLoginButton).performClick();
        Intent emailLogin = nextStarted(chooser);
        assertOpens(FreeLoginActivity.class, emailLogin);
        // The free login screen is built from the intent the chooser started, not with a bare
        // intent.
        Activity a = Robolectric.buildActivity(FreeLoginActivity.class, emailLogin).setup().get();
        assertOpens(MainActivity.class, nextStarted(submit(a, "frank@mail.example", "frank123")));
        assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
        assertEquals(3, prefs().getInt("LOGIN_TYPE", 0));
        assertEquals("frank@mail.example", prefs().getString("USER_EMAIL", ""));
        assertEquals("2001", prefs().getString("SUBSCRIBER_ID", ""));
    }

    @Test
    public void freeLoginRefusalsAndLinks() throws Exception {
        Intent inactive = login(FreeLoginActivity.class, "henry@mail.example", "henry123");
        assertOpens(UserMessageActivity.class, inactive);
        assertEquals("Your account is not active. Please contact support.", inactive.getStringExtra("MESSAGE_DATA"));
        // The account is given a past expiry in place, so the next login takes the expired path.
        account("grace@mail.example").addProperty("expiry", "2020-01-31");
        Intent expired = login(FreeLoginActivity.class, "grace@mail.example", "grace123");
        assertOpens(UserMessageActivity.class, expired);
        assertTrue(expired.getStringExtra("MESSAGE_DATA").startsWith("Your subscription expired on 2020-01-31"));
        // The screen with the refused login is kept and used again for the subscribe link and the
        // forgot-password check.
        Activity a = submit(FreeLoginActivity.class, "frank@mail.example", "wrong");
        waitForToast("Invalid username or password");
        a.findViewById(R.id.subscribeButton).performClick();
        assertOpens(FreeRegistrationActivity.class, nextStarted(a));
        forgotPassword(a, "frank@mail.example");
    }

    @Test
    public void facebookSignInStoresSessionAndOpensMain() throws Exception {
        Activity a = chooserFromContentTap();
        // The same chooser serves all three taps: submit opens the premium login, the e-mail
        // button opens the free login, and the Facebook button signs in directly and opens the
        // main screen.
        a.findViewById(R.id.submitButton).performClick();
        assertOpens(PremiumLoginActivity.class, nextStarted(a));
        a.findViewById(R.id.emailLoginButton).performClick();
        assertOpens(FreeLoginActivity.class, nextStarted(a));
        a.findViewById(R.id.facebookLoginButton).performClick();
        assertOpens(MainActivity.class, nextStarted(a));
        assertEquals("Logging in with your Facebook account", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
        assertEquals(1, prefs().getInt("LOGIN_TYPE", 0));
        assertEquals("sam.rivers@mail.example", prefs().getString("USERNAME", ""));
        assertEquals("http://media-portal.example/apps/images/profile-1001.png",
                prefs().getString("FACEBOOK_PROFILE_IMAGE_LINK", ""));
    }
}
