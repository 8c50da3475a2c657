/*
 * Gives the content tests logged-in states and the intents that players are started with. login
 * posts the credentials to the stub server's validation endpoint and stores the reply's session
 * fields in the app's shared preferences. chosen builds a two-category catalog, either movies or
 * live channels, and captures the intent MainActivity.onContentSelected starts for one item of the
 * first category. errorDialog waits for a player's error dialog and checks its message, and field
 * reads a field by reflection.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.LiveCategory;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.entity.Movie;
import com.norvivio.worldondemand.app.entity.MovieCategory;
import com.norvivio.worldondemand.app.util.DownloadUtil;
import com.norvivio.worldondemand.app.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logged-in states as a real login against the stand-in server leaves them, and players' intents. */
public abstract class ContentAppTest extends AppTest {

    /** Logs in as PremiumLoginActivity (type 2) or FreeLoginActivity (type 3) do and stores the session. */
    protected static void login(String user, String pass, int type) throws Exception {
        // Type 2 posts to the premium validation endpoint; any other type goes to the free one.
        String url = Util.getBaseUrl() + (type == 2 ? "v2/validateuser.jsp" : "v2/validatefreeuser.jsp");
        JSONObject r = new JSONObject(new DownloadUtil(url).postDataAndGetStringResponse(Arrays.<NameValuePair>asList(
                new BasicNameValuePair("user", user), new BasicNameValuePair("pass", pass),
                new BasicNameValuePair("attempt", "0"), new BasicNameValuePair("platform", "ANDROID"))));
        // SERVER_TIME_OFFSET is stored as 0, so timestamps signed with Util.hashQueryString use
        // the local clock unchanged.
        prefs().edit().putString("USERNAME", r.getString("username"))
                .putString("SUBSCRIBER_ID", r.getString("subscriber_id")).putString("DEVICE_KEY", r.getString("key"))
                .putString("SESSION_KEY", r.getString("session_id")).putString("USER_PASS_HASH", r.getString("hash"))
                .putString("MULTI_LOGIN_CHECK_INTERVAL", r.getString("multiple_login_check"))
                .putString("USER_INFO", r.getString("info")).putString("USER_COMMUNITY", r.getString("community"))
                .putLong("SERVER_TIME_OFFSET", 0).putInt("LOGIN_STATUS", 1).putInt("LOGIN_TYPE", type).commit();
    }

    /** The intent MainActivity.onContentSelected starts for a logged-in choice of an item of the first category. */
    protected static Intent chosen(boolean movies, int index) {
        // Each row holds a category name followed by id and name pairs. {"News", "101", "World
        // News 24", "102", "Business Today"} gives two channels, 101 and 102.
        String[][] data = movies
                ? new String[][] {{"Drama", "501", "The Long Road", "502", "Mountain Hearts"},
                        {"Comedy", "511", "Laugh Lines"}}
                : new String[][] {{"News", "101", "World News 24", "102", "Business Today"},
                        {"Sports", "201", "Sports One"}};
        ArrayList<Category> cats = new ArrayList<Category>();
        HashMap<String, ArrayList<Content>> all = new HashMap<String, ArrayList<Content>>();
        for (String[] d : data) {
            Category cat = movies ? new MovieCategory() : new LiveCategory();
            // Live categories are keyed by the lower-cased name ("news"), while movie categories
            // keep the name as given ("Drama").
            String key = movies ? d[0] : d[0].toLowerCase();
            cat.setCategoryName(d[0]);
            cat.setCategoryPrefix(key);
            cats.add(cat);
            ArrayList<Content> list = new ArrayList<Content>();
            for (int i = 1; i < d.length; i += 2) {
                Content c = movies ? new Movie() : new LiveChannel();
                c.setContentId(Integer.parseInt(d[i]));
                c.setContentName(d[i + 1]);
                c.setContentCategory(key);
                c.setContentDescription("About " + d[i + 1]);
                // Each logo URL is built from the item's id, for example img/101.png.
                c.setContentLogo("http://media-portal.example/apps/img/" + d[i] + ".png");
                list.add(c);
            }
            all.put(key, list);
        }
        // The host activity is built without setup, since it only has to record the intent that is
        // started from it.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // The item is taken from the first category's list, and that same list, all categories and
        // the whole map are passed along with it.
        new MainActivity().onContentSelected(all.get(cats.get(0).getCategoryPrefix()).get(index),
                all.get(cats.get(0).getCategoryPrefix()), cats, all, host, 1);
        return shadowOf(host).getNextStartedActivity();
    }

    /** A player's error dialog, once shown, after checking its message. */
    protected static AlertDialog errorDialog(String message) throws Exception {
        // Polls until the latest alert dialog has the title "Error", since players show it after
        // their asynchronous work.
        waitFor(() -> "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage());
        return d;
    }

    protected static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
