/*
 * Tests the multiple-login rule. With multiple_login_check switched on in the stub server's data,
 * the test does a premium login and then a second login for the same account from outside the app.
 * Starting the live channel player then opens the multiple-login choice. Both choices lead back to
 * the splash: Return back keeps the premium login type, while Watch free removes the stored login.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.assertOpens;
import static com.norvivio.worldondemand.app.LoginTest.clickText;
import static com.norvivio.worldondemand.app.LoginTest.login;
import static com.norvivio.worldondemand.app.LoginTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Multiple login: a newer login elsewhere interrupts a premium player. */
public class SessionTest extends AppTest {

    @Test
    public void newerLoginElsewhereOpensMultipleLoginChoice() throws Exception {
        ((JsonObject) server("data")).addProperty("multiple_login_check", "1");
        login(PremiumLoginActivity.class, "alice", "alice123");
        // alice signs in on another device
        new DownloadUtil(Util.getBaseUrl() + "v2/validateuser.jsp").postDataAndGetStringResponse(Arrays.<NameValuePair>asList(
                new BasicNameValuePair("user", "alice"), new BasicNameValuePair("pass", "alice123"),
                new BasicNameValuePair("attempt", "0")));
        // A one-channel list with content id 101 is enough for the player to start and check the
        // session.
        LiveChannel channel = new LiveChannel();
        channel.setContentId(101);
        Intent play = new Intent(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class)
                .putExtra(LiveChannelPlayer.CURRENT_CHANNEL, channel)
                .putParcelableArrayListExtra(LiveChannelPlayer.CHANNEL_LIST, new ArrayList<LiveChannel>(Arrays.asList(channel)));
        Intent choice = nextStarted(Robolectric.buildActivity(LiveChannelPlayer.class, play).setup().get());
        assertOpens(MultipleLoginActivity.class, choice);

        Activity screen = Robolectric.buildActivity(MultipleLoginActivity.class, choice).setup().get();
        clickText(screen, "Return back");
        assertOpens(SplashScreenActivity.class, nextStarted(screen));
        // Return back keeps login type 2.
        assertEquals(2, prefs().getInt("LOGIN_TYPE", 0));
        // Rebuilt from the same intent to try the other choice.
        screen = Robolectric.buildActivity(MultipleLoginActivity.class, choice).setup().get();
        clickText(screen, "Watch free");
        assertOpens(SplashScreenActivity.class, nextStarted(screen));
        // Watch free removes the login status, session key and user info.
        assertFalse(prefs().contains("LOGIN_STATUS") || prefs().contains("SESSION_KEY") || prefs().contains("USER_INFO"));
    }
}
