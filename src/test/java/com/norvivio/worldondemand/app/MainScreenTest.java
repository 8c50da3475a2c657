/*
 * Tests MainActivity: its drawer and logout, the live and movie sections' category rows for each
 * login type, the like prompt, the update offer, error replies, and the intent that a content tap
 * starts. main builds a set-up screen for a section given under LAUNCH_KEY. rows waits for the
 * vertical list, renders every position and reports each category with its item count, and tap
 * uses it to click one item in a row's horizontal list and returns what was started. Several tests
 * change the server first, by removing data, stopping it or starting it again, to reach the
 * screen's error paths.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvivio.worldondemand.app.entity.Category;
import com.norvivio.worldondemand.app.entity.Content;
import com.norvivio.worldondemand.app.entity.LiveChannel;
import com.norvivio.worldondemand.app.entity.Movie;
import com.norvivio.worldondemand.app.entity.NavigationItem;
import com.norvivio.worldondemand.app.fragments.MoviesListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MainScreenTest extends ContentAppTest {

    /**
     * LoginTest also uses this to reach a section.
     */
    static MainActivity main(int section) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.LAUNCH_KEY, section);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static ListView list(MainActivity a) {
        // The vertical list holds one row for each category, and each row has a horizontal list of
        // items.
        return (ListView) a.findViewById(R.id.live_channel_vertical_listview);
    }

    /** The list's rows, as "Category:items ...". */
    private static String rows(MainActivity a) throws Exception {
        final ListView lv = list(a);
        // The wait also needs at least one laid-out child, so a list with an empty adapter never
        // satisfies it.
        waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            // getView with no recycled view renders every position, including rows that are not on
            // screen. The item count is taken from the horizontal list in that new view, e.g.
            // "News:2 Sports:2 Music:2".
            View row = lv.getAdapter().getView(i, null, lv);
            ViewGroup items = (ViewGroup) row.findViewById(R.id.live_channel_horizontal_listview);
            s.append(((TextView) row.findViewById(R.id.category_name)).getText()).append(':')
                    .append(items.getChildCount()).append(' ');
        }
        // trim drops the space left after the last pair.
        return s.toString().trim();
    }

    static Intent tap(MainActivity a, int row, int item) throws Exception {
        // rows is called only to wait until the list is ready; its text is discarded.
        rows(a);
        // Unlike rows, this uses the row's laid-out child, so the row and the item must both be on
        // screen.
        AdapterView<?> h = (AdapterView<?>) list(a).getChildAt(row).findViewById(R.id.live_channel_horizontal_listview);
        h.performItemClick(h.getChildAt(item), item, 0);
        return nextStarted(a);
    }

    @Test
    public void drawerShowsTheSectionsAndLogoutClearsTheLogin() throws Exception {
        login("alice", "alice123", 2);
        MainActivity a = main(MainActivity.LAUNCH_LIVE_TV);
        ListView drawer = (ListView) a.findViewById(R.id.navigationItemList);
        assertEquals(3, drawer.getCount());
        assertEquals("Live Movies Settings", ((NavigationItem) drawer.getItemAtPosition(0)).getNavigationName() + " "
                + ((NavigationItem) drawer.getItemAtPosition(1)).getNavigationName() + " "
                + ((NavigationItem) drawer.getItemAtPosition(2)).getNavigationName());
        assertEquals("alice", ((TextView) a.findViewById(R.id.userName)).getText().toString());
        drawer.performItemClick(null, 1, 0);
        // Drawer position 1 is expected to put MoviesListFragment into the content frame.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MoviesListFragment);

        Button logout = (Button) a.findViewById(R.id.loginControlImageButton);
        assertEquals("LOGOUT", logout.getText().toString());
        logout.performClick();
        // Logout removes the LOGIN_STATUS key itself instead of setting it to 0.
        assertFalse(prefs().contains("LOGIN_STATUS"));
        Intent login = nextStarted(a);
        assertEquals(PremiumLoginActivity.class.getName(), login.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK set, the login screen replaces the activities below it in
        // the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void loggedOutDrawerOffersLoginAndSubscribeRenewOpenTheWebView() throws Exception {
        MainActivity a = main(MainActivity.LAUNCH_LIVE_TV);
        assertEquals("LOGIN", ((Button) a.findViewById(R.id.loginControlImageButton)).getText().toString());
        // The handler is called directly with items built here, because the logged-out drawer is
        // not clicked.
        a.onNavigationItemSelected(new NavigationItem("Subscribe", SimpleWebViewActivity.class));
        assertEquals("http://media-portal.example/apps/subscription.jsp",
                nextStarted(a).getStringExtra("LINK_TO_LOAD"));
        a.onNavigationItemSelected(new NavigationItem("Renew", SimpleWebViewActivity.class));
        assertEquals("http://media-portal.example/apps/login.jsp", nextStarted(a).getStringExtra("LINK_TO_LOAD"));
    }

    @Test
    public void likePromptOnTheFifthLoggedInOpenWithItsThreeButtons() throws Exception {
        login("alice", "alice123", 2);
        // OPEN_COUNT is preset to 5 so that this open is expected to show the like prompt.
        prefs().edit().putInt("OPEN_COUNT", 5).commit();
        MainActivity a = main(MainActivity.LAUNCH_LIVE_TV);
        // The wait ends only when the latest dialog is the prompt, found by its close button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.closeButton) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.closeButton).performClick();
        assertFalse(prompt.isShowing());
        // Closing the prompt marks it canceled with a stored time greater than 0 and leaves it not
        // liked.
        assertTrue(prefs().getBoolean("FACEBOOK_CANCELED", false) && prefs().getLong("FACEBOOK_CANCELED_DATE", 0) > 0);
        assertFalse(prefs().getBoolean("FACEBOOK_LIKED", false));

        a.displayFacebookLikeView();
        ShadowDialog.getLatestDialog().findViewById(R.id.likeFbButton).performClick();
        assertTrue(prefs().getBoolean("FACEBOOK_LIKED", false));
        assertEquals("https://www.facebook.com/examplepage", nextStarted(a).getDataString());
        // The liked flag is cleared so the already-liked button is shown to set it by itself,
        // without starting anything.
        prefs().edit().remove("FACEBOOK_LIKED").commit();
        a.displayFacebookLikeView();
        ShadowDialog.getLatestDialog().findViewById(R.id.alreadyLikedButton).performClick();
        assertTrue(prefs().getBoolean("FACEBOOK_LIKED", false));
        assertNull(shadowOf(a).getNextStartedActivity());

        // once liked, the fifth open asks no more
        MainActivity b = main(MainActivity.LAUNCH_LIVE_TV);
        // rows is used to wait until the screen has loaded; only then is the latest dialog checked
        // for the prompt.
        rows(b);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.closeButton) == null);
    }

    @Test
    public void liveSectionShowsARowPerCategoryAndABanner() throws Exception {
        login("alice", "alice123", 2);
        MainActivity a = main(MainActivity.LAUNCH_LIVE_TV);
        // The premium account sees two items in each of three categories.
        assertEquals("News:2 Sports:2 Music:2", rows(a));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The banner is expected as the first child of the bottom ad container.
        assertTrue(((ViewGroup) a.findViewById(R.id.gad_bottom)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void channelListForEachLoginTypeAndItsErrorReplies() throws Exception {
        // A logged-out user and the free account both see one item in each category.
        assertEquals("News:1 Sports:1 Music:1", rows(main(MainActivity.LAUNCH_LIVE_TV)));
        login("frank@mail.example", "frank123", 3);
        assertEquals("News:1 Sports:1 Music:1", rows(main(MainActivity.LAUNCH_LIVE_TV)));

        login("erin", "erin123", 2);
        main(MainActivity.LAUNCH_LIVE_TV);
        // The inactive account gets a toast from the channel list call.
        waitFor(() -> "Your account is not active".equals(ShadowToast.getTextOfLatestToast()));

        login("alice", "alice123", 2);
        StubServer.start(); // the server forgets the session's device
        // When the server no longer knows the session, the screen shows a toast and starts the
        // login with the task cleared.
        Intent login = nextStarted(main(MainActivity.LAUNCH_LIVE_TV));
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(PremiumLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void failedChannelReplyIsFetchedAgainAndTheSavedOneClosesTheLoadingDialog() throws Exception {
        // The map is the server's own data, so removing a key changes what the next call receives.
        JsonObject data = (JsonObject) LoginTest.server("data");
        // remove returns the removed element, which is kept so it can be put back after the
        // failure.
        JsonElement categories = data.remove("categories"); // the channel list call fails
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Even after a failed call, the loading dialog must close.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        data.add("categories", categories);
        // Once the data is restored, a full pause-to-resume cycle must fetch the list again and
        // fill the rows.
        c.pause().stop().start().resume();
        assertEquals("News:1 Sports:1 Music:1", rows(c.get()));

        // After recreate the rows appear again, and the loop below checks that every dialog shown
        // in this test is closed.
        c.recreate();
        assertEquals("News:1 Sports:1 Music:1", rows(c.get()));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void leavingBeforeTheCallsFinishDoesNotCrash() throws Exception {
        List<Runnable> calls = new ArrayList<Runnable>();
        // Background tasks are queued in this list instead of running, so none finishes while the
        // screen is alive.
        ShadowPausedAsyncTask.overrideExecutor(calls::add); // the calls wait until the screen is gone
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        StubServer.stop(); // then fail
        // The queued calls run only after the screen is destroyed and the server is stopped.
        // Idling the main looper then delivers their results, and the test passes if nothing
        // throws.
        for (Runnable call : calls) {
            call.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderVersionIsOfferedTheUpdate() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).versionName = "0.9";
        MainActivity a = main(MainActivity.LAUNCH_LIVE_TV);
        // The wait checks for the support library's AlertDialog, to tell the update dialog apart
        // from the screen's platform alert dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0 is available. Please update the app.",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for this app's own package.
        assertEquals("market://details?id=" + pkg, nextStarted(a).getDataString());
    }

    @Test
    public void moviesSectionShowsARowPerSubCategoryForTheLoginType() throws Exception {
        login("alice", "alice123", 2);
        // The premium account sees three movie sub-categories with 2, 2 and 1 items.
        assertEquals("Drama:2 Comedy:2 Documentary:1", rows(main(MainActivity.LAUNCH_MOVIE)));
    }

    @Test
    public void freeMovieListAndTheErrorReply() throws Exception {
        // A logged-out user sees two movie categories with one item each.
        assertEquals("Drama:1 Comedy:1", rows(main(MainActivity.LAUNCH_MOVIE)));
        login("alice", "alice123", 2);
        // Starting the server again ends the premium session, so the movie list is never set and
        // its adapter stays null once the loading dialog closes.
        StubServer.start();
        MainActivity a = main(MainActivity.LAUNCH_MOVIE);
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(list(a).getAdapter());
    }

    @Test
    public void choosingContentOpensLoginOrThePlayerWithItsLists() throws Exception {
        // While logged out, any content tap opens the sign-in chooser.
        Intent login = tap(main(MainActivity.LAUNCH_LIVE_TV), 0, 0);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        login("alice", "alice123", 2);
        // Row 1, item 1 is the second Sports channel, content id 202. The intent carries that
        // row's two channels, all three categories and a map with one entry for each category.
        Intent live = tap(main(MainActivity.LAUNCH_LIVE_TV), 1, 1);
        assertEquals(LiveTVPlayer.class.getName(), live.getComponent().getClassName());
        assertEquals(202, ((LiveChannel) live.getParcelableExtra("SELECTED_CHANNEL")).getContentId());
        assertEquals(2, live.<Content>getParcelableArrayListExtra("CHANNEL_LIST").size());
        assertEquals("Sports", live.<Category>getParcelableArrayListExtra("CATEGORY_LIST").get(1).getCategoryName());
        assertEquals(3, ((HashMap<?, ?>) live.getSerializableExtra("ALL_CONTENT_LIST")).size());
        // The main screen always sets shouldStart; LivePlayerTest sets it to false to test the
        // other case.
        assertTrue(live.getBooleanExtra("shouldStart", false));

        // Row 0, item 1 of the movie section opens the details screen with that row's two movies
        // and all three categories.
        Intent movie = tap(main(MainActivity.LAUNCH_MOVIE), 0, 1);
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("Mountain Hearts", ((Movie) movie.getParcelableExtra("selected_movie")).getContentName());
        assertEquals(2, movie.<Content>getParcelableArrayListExtra("category_movie_list").size());
        assertEquals(3, movie.getParcelableArrayListExtra("category_list").size());
        assertEquals(3, ((HashMap<?, ?>) movie.getSerializableExtra("all_content_list")).size());
    }
}
