/*
 * Robolectric tests of the movie details screen used as a player. Each test logs in with a login
 * type, builds the screen for one movie through player(), and uses video() to wait until the small
 * VideoView has its stream link. The tests then check the link for each account, the titles and
 * related pages, the error and refusal dialogs, the resume prompt, and the layout on rotation. The
 * PLAYBACK_TIME_STORE preference holds comma-separated movieId:millis entries, and the screen's
 * prepare and pause handling read and write it.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvivio.worldondemand.app.fragments.MovieDetailsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

public class MoviePlayerTest extends ContentAppTest {

    /**
     * Prefix of every expected link for movie index 0; the tests append 1001 after the premium
     * login and 2001 after the free login.
     */
    private static final String LINK = "http://media-portal.example/stream/movie-501.mp4?u=";

    /**
     * Runs the full setup lifecycle on a details screen whose intent comes from chosen(true,
     * index); index 0 is the movie titled The Long Road, and index 1 is a second movie.
     */
    private static ActivityController<MovieDetailsActivity> player(int index) {
        return Robolectric.buildActivity(MovieDetailsActivity.class, chosen(true, index)).setup();
    }

    /**
     * The link comes from a server request after setup, so this waits for the shadow's URI before
     * returning it, and callers can assert on it directly.
     */
    private static ShadowVideoView video(MovieDetailsActivity a) throws Exception {
        final ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.videoViewSmall));
        waitFor(() -> v.getVideoURIString() != null);
        return v;
    }

    @Test
    public void premiumUserSeesTheMoviePlayWithItsInfoAndRelatedPages() throws Exception {
        login("alice", "alice123", 2);
        MovieDetailsActivity a = player(0).get();
        assertEquals(LINK + "1001", video(a).getVideoURIString());
        assertEquals("The Long Road", a.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) a.findViewById(R.id.relatedMoviesPager);
        // One Movie Info page plus one page per related category, as the page titles checked next
        // show.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("MOVIE INFO DRAMA COMEDY", pager.getAdapter().getPageTitle(0) + " "
                + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        assertEquals("About The Long Road", ((TextView) a.findViewById(R.id.movieDescription)).getText().toString());

        // a second player opens; back in the first, its rebuilt Movie Info page keeps its own movie
        player(1);
        // Item 2 is outside the pager's default one-page offscreen range around page 0, so
        // returning to 0 builds that page's view again, after the second screen's setup has run.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        assertEquals("The Long Road", ((TextView) a.findViewById(R.id.movieTitle)).getText().toString());

        // an info page made with flag 0 shows its own movie, not the one made after it
        MovieDetailsFragment info = MovieDetailsFragment.create(chosen(true, 0).getParcelableExtra("selected_movie"), 0);
        MovieDetailsFragment.create(chosen(true, 1).getParcelableExtra("selected_movie"), 0);
        // commitNow attaches the fragment at once, so getView() is ready on the next line.
        a.getSupportFragmentManager().beginTransaction().add(info, null).commitNow();
        assertEquals("The Long Road", ((TextView) info.getView().findViewById(R.id.movieTitle)).getText().toString());
    }

    @Test
    public void othersGetTheLinkAfterTheInterstitialAndSeeRefusalsAndPlaybackErrors() throws Exception {
        // Login type 3 is the free login; its links end in 2001.
        login("frank@mail.example", "frank123", 3);
        // A non-null AdMob unit makes the screen go through the interstitial before it requests
        // the link.
        SplashScreenActivity.adCodeAdMobFull = "ca-app-pub-0000000000000000/1000000002";
        ShadowVideoView v = video(player(0).get());
        assertEquals(LINK + "2001", v.getVideoURIString());
        // Fires the error listener directly with MEDIA_ERROR_UNKNOWN and a null player; the screen
        // answers with the error dialog.
        v.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        errorDialog("Error loading video");

        // no AdMob unit from start-up: the failed interstitial still fetches the link
        SplashScreenActivity.adCodeAdMobFull = null;
        v = video(player(0).get());
        assertEquals(LINK + "2001", v.getVideoURIString());

        // For the free account the second movie is refused, and confirming the refusal finishes
        // the screen.
        final MovieDetailsActivity b = player(1).get();
        errorDialog("This needs a premium subscription").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> b.isFinishing());
    }

    @Test
    public void failedLinkRequestShowsTheError() throws Exception {
        login("alice", "alice123", 2);
        // With the stub server stopped, the link request fails and the screen shows the error
        // dialog.
        StubServer.stop();
        final MovieDetailsActivity a = player(0).get();
        errorDialog("Error loading video").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reads the private alertDialog field to check that confirming both closed the dialog and
        // finished the screen.
        waitFor(() -> a.isFinishing() && !((AlertDialog) field(a, "alertDialog")).isShowing());
    }

    @Test
    public void resumePromptOnlyInsideTheWindowAndPositionSavedOnPause() throws Exception {
        login("alice", "alice123", 2);
        ActivityController<MovieDetailsActivity> c = player(0);
        VideoView view = (VideoView) c.get().findViewById(R.id.videoViewSmall);
        ShadowVideoView v = video(c.get());
        // Gives the link a duration of 6,000,000 ms with no preparation delay, so the MediaPlayer
        // below reports that length to onPrepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK + "1001"),
                new ShadowMediaPlayer.MediaInfo(6000000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(LINK + "1001");
        mp.prepare();
        // Counts the dialogs already shown, so later counts measure only a resume prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        // None of these stores prompts: an empty store, 200,000 ms near the start, and 5,700,000
        // ms, which leaves 6,000,000 − 5,700,000 = 300,000 ms before the end.
        for (String store : new String[] {"", "501:200000", "501:5700000"}) {
            prefs().edit().putString("PLAYBACK_TIME_STORE", store).commit();
            // Pausing first means the START state checked below can only come from onPrepared
            // starting playback again.
            view.pause();
            v.getOnPreparedListener().onPrepared(mp);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        }
        // The entry for movie 501 follows another movie's entry, so the lookup has to read past
        // the first pair; 1,200,000 ms lies inside the window.
        prefs().edit().putString("PLAYBACK_TIME_STORE", "7:1,501:1200000").commit();
        v.getOnPreparedListener().onPrepared(mp);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Resume where you left off, or start over?",
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        assertEquals("Start Over", ((Button) prompt.findViewById(R.id.notok)).getText().toString());
        // The ok button resumes by seeking to the stored position.
        prompt.findViewById(R.id.ok).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(1200000, view.getCurrentPosition());

        // Pausing saves the new position in place of the 501 entry and leaves the other movie's
        // entry as it was.
        view.seekTo(1260000);
        c.pause();
        assertEquals("7:1,501:1260000", prefs().getString("PLAYBACK_TIME_STORE", ""));
    }

    @Test
    public void relatedPageSwitchesTheMovie() throws Exception {
        login("alice", "alice123", 2);
        final MovieDetailsActivity a = player(0).get();
        final ShadowVideoView v = video(a);
        ((VideoView) a.findViewById(R.id.videoViewSmall)).seekTo(420000);
        final GridView drama = (GridView) a.findViewById(R.id.relatedGrid);
        // The drama grid fills asynchronously, so the test waits for both of its items.
        waitFor(() -> drama.getChildCount() == 2);
        drama.performItemClick(drama.getChildAt(1), 1, 0);
        waitFor(() -> v.getVideoURIString().contains("movie-502"));
        assertEquals("Mountain Hearts", a.getSupportActionBar().getTitle());
        assertEquals("Mountain Hearts", ((TextView) a.findViewById(R.id.movieTitle)).getText().toString());
        // The position of the movie left behind is stored at the switch.
        assertEquals("501:420000", prefs().getString("PLAYBACK_TIME_STORE", ""));
        // Choosing the movie that is already playing shows a toast instead of reloading it.
        drama.performItemClick(drama.getChildAt(1), 1, 0);
        assertEquals("Your movie is already playing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenButtonAndRotation() throws Exception {
        login("alice", "alice123", 2);
        ActivityController<MovieDetailsActivity> c = player(0);
        final MovieDetailsActivity a = c.get();
        // The last child of the private controller view is the fullscreen button.
        ViewGroup controller = (ViewGroup) field(a, "controller");
        controller.getChildAt(controller.getChildCount() - 1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        View video = a.findViewById(R.id.videoViewSmall);
        // Kept to check that returning to portrait restores this height.
        int portraitHeight = video.getLayoutParams().height;
        RuntimeEnvironment.setQualifiers("+land");
        // The later checks keep using the same activity and view objects, which holds only if the
        // change reaches onConfigurationChanged instead of recreating the activity.
        c.configurationChange();
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.gad_bottom).getVisibility());
        // In landscape the video takes the full display height, and the action bar and the bottom
        // ad are hidden.
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, video.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        // The action bar comes back asynchronously, hence the wait.
        waitFor(() -> a.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.gad_bottom).getVisibility());
        assertEquals(portraitHeight, video.getLayoutParams().height);
    }
}
