/*
 * Tests the splash screen's start-up work: storing the server time offset, setting the ad network
 * flags on the application, and revalidating a stored premium, free or Facebook login before
 * opening the next screen. launch() marks Help as shown and returns the intent the splash starts.
 * failedStart() instead expects a problem toast, a hidden progress view and no next screen. The
 * login tests call launch() repeatedly after changing the server's account data, so each launch
 * sees the session key and OPEN_COUNT left by the one before.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.account;
import static com.norvivio.worldondemand.app.LoginTest.assertOpens;
import static com.norvivio.worldondemand.app.LoginTest.login;
import static com.norvivio.worldondemand.app.LoginTest.server;
import static com.norvivio.worldondemand.app.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import com.norvivio.worldondemand.app.entity.Admob;
import com.norvivio.worldondemand.app.entity.Adset;
import com.norvivio.worldondemand.app.entity.Banner;
import com.norvivio.worldondemand.app.entity.Interstitial;
import com.norvivio.worldondemand.app.entity.Nitv;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Start-up: time offset, ad networks, and revalidation of the stored login. */
public class SplashScreenTest extends AppTest {

    /** Launches the app as the launcher does, help already shown; the screen the splash opens. */
    static Intent launch() throws Exception {
        // Setting this flag skips Help, so the splash goes straight to its routing.
        prefs().edit().putBoolean("USER_HELP_DISPLAY", true).commit();
        return nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    @Test
    public void startWithoutLoginOpensMain() throws Exception {
        // Cleared first, so the check below proves that start-up sets the code again.
        SplashScreenActivity.adCodeNitvBanner = null;
        assertOpens(MainActivity.class, launch());
        // The Long.MAX_VALUE default fails this check if no offset was stored; the stub server
        // shares the test's clock, so the offset stays under a minute.
        assertTrue(Math.abs(prefs().getLong("SERVER_TIME_OFFSET", Long.MAX_VALUE)) < 60000);
        assertEquals("nitv-banner-1", SplashScreenActivity.adCodeNitvBanner);
        assertTrue(((WODApplication) RuntimeEnvironment.getApplication()).isNitvBannerAd());
        // Without a stored login the open count stays 0.
        assertEquals(0, prefs().getInt("OPEN_COUNT", 0));
    }

    /** Launches the splash, help already shown, and waits for the problem it shows instead of a next screen. */
    static void failedStart(String problem) throws Exception {
        prefs().edit().putBoolean("USER_HELP_DISPLAY", true).commit();
        SplashScreenActivity s = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitForToast(problem);
        // The progress view is hidden once the failure is shown.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.progress).getVisibility());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void leftOrFailedStartOpensNothing() throws Exception {
        prefs().edit().putBoolean("USER_HELP_DISPLAY", true).commit();
        // A splash that is finished and destroyed right after setup.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        left.get().finish();
        left.pause().stop().destroy();
        // Advances the main looper four seconds for delayed navigation, waits a second for
        // background work, then runs anything that work posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // With the server down, the next splash fails with a problem toast.
        StubServer.stop();
        failedStart("Encountered a problem 1001");
    }

    /**
     * Builds an ad set from each network's priority and its banner and full-screen statuses.
     */
    private static Adset adset(int nitvPriority, boolean nitvBanner, boolean nitvFull,
            int admobPriority, boolean admobBanner, boolean admobFull) {
        Nitv nitv = new Nitv();
        nitv.setPriority(nitvPriority);
        nitv.setAndroidBannerStatus(nitvBanner);
        nitv.setAndroidInterestialStatus(nitvFull);
        Banner banner = new Banner();
        banner.setStatus(admobBanner);
        Interstitial full = new Interstitial();
        full.setStatus(admobFull);
        Admob admob = new Admob();
        admob.setPriority(admobPriority);
        admob.setBanner(banner);
        admob.setInterstitial(full);
        Adset adset = new Adset();
        adset.setNitv(nitv);
        adset.setAdmob(admob);
        return adset;
    }

    /** The application's flags: NITV banner, AdMob banner, NITV full-screen, AdMob full-screen. */
    private static String adFlags() throws Exception {
        StringBuilder flags = new StringBuilder();
        for (String name : new String[] {"nitvBannerAd", "adMobBannerAd", "nitvFullAd", "adMobFullAd"}) {
            Field f = WODApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            flags.append(f.getBoolean(RuntimeEnvironment.getApplication()) ? 1 : 0);
        }
        return flags.toString();
    }

    @Test
    public void adNetworkChoiceByStatusAndPriority() throws Exception {
        // Only created, so setAdsToApplication is called directly.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        splash.setAdsToApplication(adset(1, true, true, 2, true, true));
        // NITV priority 1 beats AdMob priority 2, so NITV gets both ad kinds.
        assertEquals("1010", adFlags());
        splash.setAdsToApplication(adset(2, true, true, 2, true, true));
        // A priority tie gives both kinds to AdMob.
        assertEquals("0101", adFlags());
        splash.setAdsToApplication(adset(5, true, false, 1, false, true));
        // AdMob wins with priority 1, but its banner is off, so the banner falls to NITV; NITV's
        // full-screen is off, so AdMob keeps full-screen.
        assertEquals("1001", adFlags());
        splash.setAdsToApplication(adset(1, false, true, 5, true, false));
        // NITV is preferred, but its banner is off, so AdMob shows banners and NITV keeps
        // full-screen.
        assertEquals("0110", adFlags());
        splash.setAdsToApplication(adset(1, false, false, 2, false, false));
        // With all four statuses off, the flags come out the same as in the previous case.
        assertEquals("0110", adFlags());
    }

    @Test
    public void premiumLoginIsRevalidatedAtStart() throws Exception {
        login(PremiumLoginActivity.class, "alice", "alice123");
        // Session key from the login, kept to check that start-up replaces it.
        String session = prefs().getString("SESSION_KEY", "");
        assertOpens(MainActivity.class, launch());
        // One launch with a stored login counts one open.
        assertEquals(1, prefs().getInt("OPEN_COUNT", 0));
        assertNotEquals(session, prefs().getString("SESSION_KEY", ""));
        assertEquals(2, prefs().getInt("LOGIN_TYPE", 0));

        // With an expiry on the account, start-up routes to the message screen with reason 2011
        // and the expiry in its text.
        account("alice").addProperty("expiry", "2020-06-30");
        Intent expired = launch();
        assertOpens(UserMessageActivity.class, expired);
        assertEquals(2011, expired.getIntExtra("MESSAGE_REASON", 0));
        assertTrue(expired.getStringExtra("MESSAGE_DATA").contains("2020-06-30"));

        // A changed password sends the user back to premium login with a toast; this third launch
        // brings the count to three.
        account("alice").addProperty("password", "changed");
        assertOpens(PremiumLoginActivity.class, launch());
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs().getInt("OPEN_COUNT", 0));
    }

    @Test
    public void premiumStartRoutesByAccount() throws Exception {
        login(PremiumLoginActivity.class, "erin", "erin123");
        // An inactive account gets the message screen with reason 2012.
        Intent inactive = launch();
        assertOpens(UserMessageActivity.class, inactive);
        assertEquals(2012, inactive.getIntExtra("MESSAGE_REASON", 0));
        assertEquals("Your account is not active. Please contact support.", inactive.getStringExtra("MESSAGE_DATA"));
        login(PremiumLoginActivity.class, "carol", "carol123");
        // Another premium account goes to community selection, marked as coming from login.
        Intent community = launch();
        assertOpens(CommunitySelectionActivity.class, community);
        assertEquals("login", community.getStringExtra("source"));
    }

    @Test
    public void freeLoginIsRevalidatedAtStart() throws Exception {
        login(FreeLoginActivity.class, "frank@mail.example", "frank123");
        assertOpens(MainActivity.class, launch());
        // The free login is type 3, and the community from the server is stored.
        assertEquals(3, prefs().getInt("LOGIN_TYPE", 0));
        assertEquals("Lakeside", prefs().getString("USER_COMMUNITY", ""));
        login(FreeLoginActivity.class, "grace@mail.example", "grace123");
        // A second free account goes to community selection.
        assertOpens(CommunitySelectionActivity.class, launch());
        login(FreeLoginActivity.class, "henry@mail.example", "henry123");
        // A third free account gets reason 2012.
        assertEquals(2012, launch().getIntExtra("MESSAGE_REASON", 0));
    }

    @Test
    public void facebookLoginIsRevalidatedAtStart() throws Exception {
        Activity signIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Facebook button signs in and starts the next screen, which is consumed here.
        signIn.findViewById(R.id.facebookLoginButton).performClick();
        nextStarted(signIn);
        String session = prefs().getString("SESSION_KEY", "");
        Intent community = launch();
        assertOpens(CommunitySelectionActivity.class, community);
        assertEquals("login", community.getStringExtra("source"));
        assertNotEquals(session, prefs().getString("SESSION_KEY", ""));
        // Once the account has a community, start-up goes to the main screen.
        account("sam.rivers@mail.example").addProperty("community", "Lakeside");
        assertOpens(MainActivity.class, launch());
        // Restoring the old session key makes revalidation fail, with an inactive-account toast
        // and premium login.
        prefs().edit().putString("SESSION_KEY", session).commit();
        assertOpens(PremiumLoginActivity.class, launch());
        assertEquals("Your account is inactive", ShadowToast.getTextOfLatestToast());
        ((JsonObject) server("data")).remove("accounts"); // the server fails the re-login
        // With no accounts, the failed re-login shows the same problem toast as a stopped server.
        failedStart("Encountered a problem 1001");
    }
}
