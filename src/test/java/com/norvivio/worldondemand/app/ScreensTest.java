/*
 * Tests single screens: a message screen built from extras, the name fill-up after a premium
 * login, Help on first start, and the About and web view pages. Navigation is checked through the
 * intent each screen starts next, read with nextStarted and matched with assertOpens.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.account;
import static com.norvivio.worldondemand.app.LoginTest.assertOpens;
import static com.norvivio.worldondemand.app.LoginTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Message screen, profile fill-up, Help, About and the web view. */
public class ScreensTest extends AppTest {

    /**
     * Explicit intent for the given screen class in the test application.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void messageScreenShowsReasonAndOpensLogin() throws Exception {
        Activity a = Robolectric.buildActivity(UserMessageActivity.class, intent(UserMessageActivity.class)
                .putExtra("MESSAGE_DATA", "Your subscription expired").putExtra("MESSAGE_REASON", 2011)).setup().get();
        assertEquals("Subscription expired", a.getTitle().toString());
        assertEquals("Your subscription expired", ((TextView) a.findViewById(R.id.userMessageText)).getText().toString());
        a.findViewById(R.id.userMessageButton).performClick();
        // The button goes to premium login and finishes this screen.
        assertOpens(PremiumLoginActivity.class, nextStarted(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void fillUpSavesNameAndOpensMain() throws Exception {
        // The fill-up screen is opened with the intent that the premium login produced.
        Activity a = Robolectric.buildActivity(UserFillUpActivity.class,
                login(PremiumLoginActivity.class, "bob", "bob123")).setup().get();
        a.findViewById(R.id.submitButton).performClick();
        // Submitting with both name fields empty is refused with a toast.
        assertEquals("Please enter your first and last name", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.fnameField)).setText("Bob");
        ((EditText) a.findViewById(R.id.lnameField)).setText("Stone ");
        a.findViewById(R.id.submitButton).performClick();
        assertOpens(MainActivity.class, nextStarted(a));
        // The trailing space in the last name is trimmed before the full name is saved on the
        // server account.
        assertEquals("Bob Stone", account("bob").get("fullname").getAsString());
    }

    @Test
    public void helpOnFirstStartThenMain() throws Exception {
        // With USER_HELP_DISPLAY not yet set, the first splash opens Help and sets the flag.
        Intent help = nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertOpens(HelpActivity.class, help);
        assertTrue(prefs().getBoolean("USER_HELP_DISPLAY", false));
        Activity a = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        a.findViewById(R.id.helpDoneButton).performClick();
        // Done returns to the splash, which now goes to the main screen.
        Intent splash = nextStarted(a);
        assertOpens(SplashScreenActivity.class, splash);
        assertOpens(MainActivity.class, nextStarted(Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get()));
    }

    @Test
    public void aboutAndWebViewPages() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("WOD TV\nversion 1.0", ((TextView) about.findViewById(R.id.wod_name)).getText().toString());
        // A bare file name is loaded from the app's assets, while a full http link is loaded
        // unchanged.
        String[][] links = {{"privacy.html", "file:///android_asset/privacy.html"},
                {"http://media-portal.example/apps/help.jsp", "http://media-portal.example/apps/help.jsp"}};
        for (String[] link : links) {
            Activity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent(SimpleWebViewActivity.class)
                    .putExtra("LINK_TO_LOAD", link[0])).setup().get();
            assertEquals(link[1], shadowOf((WebView) page.findViewById(R.id.simpleWebView)).getLastLoadedUrl());
        }
    }
}
