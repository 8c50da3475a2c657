/*
 * Exercises the settings list, the account info screen and community selection under Robolectric.
 * Each test logs in through LoginTest's helpers against the stub server, which AppTest starts
 * before every test. It then drives the screens by clicks and menu items. Results are checked in
 * three places: the intents started, the rows the adapters bind, and both the app's shared
 * preferences and the server's account record. Asynchronous loads are waited out with waitFor,
 * which runs the main looper until a condition holds.
 */
package com.norvivio.worldondemand.app;

import static com.norvivio.worldondemand.app.LoginTest.account;
import static com.norvivio.worldondemand.app.LoginTest.assertOpens;
import static com.norvivio.worldondemand.app.LoginTest.login;
import static com.norvivio.worldondemand.app.LoginTest.server;
import static com.norvivio.worldondemand.app.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, account and community selection, with the account info rows. */
public class AccountTest extends AppTest {

    /** The list's rows as the adapter binds them, "text|text" per row, rows joined by ", ". */
    private static String rows(ListView list, int... textIds) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, so the texts are
            // what it binds for that position, whatever the ListView has laid out; with ids for
            // key and value the result reads like "Name|Alice Morgan, Username|alice".
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<String>();
            for (int id : textIds) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
            rows.add(String.join("|", texts));
        }
        return String.join(", ", rows);
    }

    private static ListView openSettings(Activity main) throws Exception {
        ListView drawer = (ListView) main.findViewById(R.id.navigationItemList);
        // The click on drawer position 2 opens settings, but the list only appears after the main
        // looper has run, so waitFor polls until the view exists.
        drawer.performItemClick(null, 2, 2);
        waitFor(() -> main.findViewById(R.id.settingsList) != null);
        return (ListView) main.findViewById(R.id.settingsList);
    }

    @Test
    public void settingsOpenTheirScreens() throws Exception {
        Activity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView settings = openSettings(guest);
        // Without a login the settings list has three entries, and the first starts a web page
        // screen whose LINK_TO_LOAD extra is "privacy.html".
        assertEquals(3, settings.getAdapter().getCount());
        settings.performItemClick(null, 0, 0);
        assertEquals("privacy.html", shadowOf(guest).getNextStartedActivity().getStringExtra("LINK_TO_LOAD"));

        // After a premium login the list has four entries, and positions 0 to 3 start the four
        // screens in the order of this array.
        login(PremiumLoginActivity.class, "alice", "alice123");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = openSettings(main);
        Class<?>[] screens = {AccountActivity.class, SimpleWebViewActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            settings.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertOpens(screens[i], next);
            // Only the third entry, the help screen, is checked for a "from" extra of "settings".
            if (i == 2) {
                assertEquals("settings", next.getStringExtra("from"));
            }
        }
    }

    @Test
    public void accountShowsInfoAndEditsCommunity() throws Exception {
        login(PremiumLoginActivity.class, "alice", "alice123");
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        ListView info = (ListView) account.get().findViewById(R.id.infoListView);
        // The five rows come from the USER_INFO that the login stored, bound as key and value in
        // the server's order.
        assertEquals("Name|Alice Morgan, Username|alice, Email|alice@mail.example, Valid until|2099-12-31, "
                + "Community|North Valley", rows(info, R.id.info_key_view, R.id.info_value_view));
        // a list one row tall scrolls through recycled rows: only the last row has the edit button
        for (int row : new int[] {0, 1, 2, 3, 4, 3}) {
            // Selecting a row and laying the list out 480 pixels wide and 1 pixel tall keeps a
            // single child. The pass back from row 4 to row 3 checks that a recycled last row does
            // not keep its edit button.
            info.setSelection(row);
            info.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            info.layout(0, 0, 480, 1);
            assertEquals(row == 4, info.getChildAt(0).findViewById(R.id.edit) != null);
        }
        // The edit button on a freshly bound row 4 is what starts community selection.
        info.getAdapter().getView(4, null, info).findViewById(R.id.edit).performClick();
        Intent edit = nextStarted(account.get());
        assertOpens(CommunitySelectionActivity.class, edit);
        // Pausing here lets the later resume show whether the account screen picks up the saved
        // community.
        account.pause();

        // The selection screen is built with the very intent the account screen started, so any
        // extras it carries take effect.
        CommunitySelectionActivity select = Robolectric.buildActivity(CommunitySelectionActivity.class, edit).setup().get();
        ListView communities = (ListView) select.findViewById(R.id.listView);
        // The community list arrives from the server asynchronously, so the adapter is null until
        // the call returns.
        waitFor(() -> communities.getAdapter() != null);
        assertEquals("Lakeside, River Town, Hill Side", rows(communities, R.id.communityName));
        // Position 0 selects Lakeside, and the save menu item then sends it to the server and
        // closes the screen once the reply is handled.
        communities.performItemClick(communities.getAdapter().getView(0, null, communities), 0, 0);
        shadowOf(select).clickMenuItem(R.id.save_community);
        waitFor(select::isFinishing);
        assertEquals("Community saved", ShadowToast.getTextOfLatestToast());
        // A successful save updates both the stored USER_COMMUNITY and the server's account record
        // for alice.
        assertEquals("Lakeside", prefs().getString("USER_COMMUNITY", ""));
        assertEquals("Lakeside", account("alice").get("community").getAsString());
        account.resume();
        // Index 4 is the Community row, which after resume shows the newly saved value.
        assertEquals("Community|Lakeside", rows(info, R.id.info_key_view, R.id.info_value_view).split(", ")[4]);
    }

    @Test
    public void freeAccountChoosesCommunityAfterLogin() throws Exception {
        login(FreeLoginActivity.class, "grace@mail.example", "grace123");
        // The "source" extra of "login" makes saving go on to MainActivity instead of only
        // finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunitySelectionActivity.class)
                .putExtra("source", "login");
        CommunitySelectionActivity select = Robolectric.buildActivity(CommunitySelectionActivity.class, intent).setup().get();
        ListView communities = (ListView) select.findViewById(R.id.listView);
        waitFor(() -> communities.getAdapter() != null);
        // This free account's list has four entries, where the premium account's list had three.
        assertEquals(4, communities.getAdapter().getCount());
        shadowOf(select).clickMenuItem(R.id.save_community);
        // Saving with nothing selected only shows a toast.
        assertEquals("No community was selected", ShadowToast.getTextOfLatestToast());
        // For this list position 2 is River Town.
        communities.performItemClick(communities.getAdapter().getView(2, null, communities), 2, 2);
        shadowOf(select).clickMenuItem(R.id.save_community);
        assertOpens(MainActivity.class, nextStarted(select));
        assertEquals("River Town", account("grace@mail.example").get("community").getAsString());
        assertEquals("River Town", prefs().getString("USER_COMMUNITY", ""));
        // The stored USER_INFO JSON has its Community row rewritten too, as Util.updateCommunity
        // does.
        assertTrue(prefs().getString("USER_INFO", "").contains("{\"key\":\"Community\",\"value\":\"River Town\"}"));
    }

    @Test
    public void communityErrorStatusesAreShown() throws Exception {
        login(FreeLoginActivity.class, "grace@mail.example", "grace123");
        CommunitySelectionActivity select = Robolectric.buildActivity(CommunitySelectionActivity.class).setup().get();
        ListView communities = (ListView) select.findViewById(R.id.listView);
        waitFor(() -> communities.getAdapter() != null);
        communities.performItemClick(communities.getAdapter().getView(2, null, communities), 2, 2);
        ((JsonObject) server("data")).remove("communities"); // the server now fails both calls
        shadowOf(select).clickMenuItem(R.id.save_community);
        // A failed save shows the HTTP status line as a toast.
        waitForToast("HTTP 500 Internal Server Error");
        // The latest alert dialog is not left showing after the failure.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The stored community stays empty.
        assertEquals("", prefs().getString("USER_COMMUNITY", ""));
        // A new selection screen then fails to load its list, and that failure shows its own
        // status line.
        Robolectric.buildActivity(CommunitySelectionActivity.class).setup();
        waitForToast("HTTP 404 Not Found");
    }

    @Test
    public void accountWithoutInfoRowsShowsNone() throws Exception {
        ListView info = (ListView) Robolectric.buildActivity(AccountActivity.class).setup().get()
                .findViewById(R.id.infoListView);
        // Without a login no USER_INFO is stored, so no rows are built.
        assertEquals(0, info.getAdapter().getCount());
        login(PremiumLoginActivity.class, "erin", "erin123");
        info = (ListView) Robolectric.buildActivity(AccountActivity.class).setup().get().findViewById(R.id.infoListView);
        // The rows for erin's stored info come out empty as well.
        assertEquals(0, info.getAdapter().getCount());
    }
}
