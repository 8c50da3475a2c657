/*
 * Drives the two live players under Robolectric and checks which stream link each login type gets,
 * how refused or failed link requests end in an error dialog, and how related channels, the
 * channel gallery and rotation behave. The @Before method registers media for every expected link
 * and records each new media player's shadow. A test then logs in, builds a player from the intent
 * that chosen returns, and waits until the newest recorded player is started on the expected link.
 * The u value in each link matches the subscriber id that login stores, as LoginTest asserts: 1001
 * for the premium account and 2001 for the free one.
 */
package com.norvivio.worldondemand.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.norvivio.worldondemand.app.mediacontroller.VideoControllerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

public class LivePlayerTest extends ContentAppTest {

    /**
     * Each expected link is this prefix plus a file name and a u query, e.g. STREAM +
     * "102.m3u8?u=1001".
     */
    private static final String STREAM = "http://media-portal.example/stream/";
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; it grows in
     * creation order and waitPlaying looks only at its last entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /**
     * Streams "play" for an hour. A device ignores start() on a new player (LiveTVPlayer calls it before
     * the link comes); the shadow needs media for it.
     */
    @Before
    public void streams() {
        // A source named "none" is registered too, so every new player can be given a source the
        // shadow knows before the code under test sets the real link.
        final DataSource none = DataSource.toDataSource("none");
        // Only "none" is registered as it stands; the other three get the STREAM prefix. Each
        // MediaInfo has a zero preparation delay.
        for (String s : new String[] {"none", "101.m3u8?u=1001", "102.m3u8?u=1001", "101.m3u8?u=2001"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.equals("none") ? s : STREAM + s),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        // The listener gets each new MediaPlayer and its shadow; only the shadow is kept, because
        // state and data source are read through it.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            s.doSetDataSource(none);
            players.add(s);
        });
    }

    /**
     * Holds only when the newest player is both STARTED and set to this link. A player still on
     * "none" or on an earlier link does not count, nor does an older player that plays it.
     */
    private void waitPlaying(final String stream) throws Exception {
        waitFor(() -> players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED
                && players.get(players.size() - 1).getDataSource().equals(DataSource.toDataSource(STREAM + stream)));
    }

    @Test
    public void premiumUserWatchesTheChannelWithRelatedPages() throws Exception {
        // Login type 2 is the premium type, as LoginTest shows through LOGIN_TYPE.
        login("alice", "alice123", 2);
        LiveTVPlayer a = Robolectric.buildActivity(LiveTVPlayer.class, chosen(false, 0)).setup().get();
        waitPlaying("101.m3u8?u=1001");
        assertEquals("World News 24", a.getSupportActionBar().getTitle());
        // An alert dialog must have been created, and it must no longer be showing once the link
        // plays.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ViewGroup surface = (ViewGroup) a.findViewById(R.id.videoSurfaceContainer);
        // The controller is expected as the container's last child, laid over the surface.
        assertTrue(surface.getChildAt(surface.getChildCount() - 1) instanceof VideoControllerView);
        ViewPager pager = (ViewPager) a.findViewById(R.id.relatedContentPager);
        // Both page titles are joined with a space so one assertion checks them in order.
        assertEquals("NEWS SPORTS", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());

        // opened without the start flag, the surface shows once the link plays
        Intent i = chosen(false, 0).putExtra("shouldStart", false);
        // This second player adds a new player to the list, so waitPlaying now checks the one it
        // created.
        LiveTVPlayer b = Robolectric.buildActivity(LiveTVPlayer.class, i).setup().get();
        waitPlaying("101.m3u8?u=1001");
        assertEquals(View.VISIBLE, b.findViewById(R.id.videoSurface).getVisibility());
    }

    @Test
    public void refusedLinksShowTheServersInfo() throws Exception {
        // Login type 3 is the free e-mail type.
        login("frank@mail.example", "frank123", 3);
        final LiveTVPlayer a = Robolectric.buildActivity(LiveTVPlayer.class, chosen(false, 1)).setup().get();
        // Tapping the refusal dialog's positive button is expected to finish the player.
        errorDialog("This needs a premium subscription").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.isFinishing());

        // the free gallery switch: the server knows the device key only as uid
        Intent i = new Intent(chosen(false, 0)).setClass(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class);
        LiveChannelPlayer b = Robolectric.buildActivity(LiveChannelPlayer.class, i).setup().get();
        // This player plays through a VideoView, so its link is read from the shadow's URI and not
        // from the players list.
        final ShadowVideoView v = shadowOf((VideoView) b.findViewById(R.id.liveVideoView));
        waitFor(() -> (STREAM + "101.m3u8?u=2001").equals(v.getVideoURIString()));
        ((ListView) b.findViewById(R.id.live_channel_gallery_listview)).performItemClick(null, 1, 0);
        // Choosing gallery position 1 asks for another link, and the free account is refused again
        // with the same message.
        errorDialog("This needs a premium subscription");
    }

    @Test
    public void oldEndpointWhenTheInterstitialFails() throws Exception {
        login("frank@mail.example", "frank123", 3);
        // The controller stops after create(), so the interstitial's listener can be reached
        // before start() and resume() run.
        ActivityController<LiveTVPlayer> c = Robolectric.buildActivity(LiveTVPlayer.class, chosen(false, 0)).create();
        // the stand-in always fills; answer no fill (AdMob's error 3) in its place
        InterstitialAd ad = (InterstitialAd) field(c.get(), "interstitial");
        AdListener listener = (AdListener) field(ad, "adListener");
        // With the listener detached from the ad, the failure below reaches the activity only
        // through this direct call.
        ad.setAdListener(null);
        listener.onAdFailedToLoad(3);
        c.start().resume().visible();
        // After the failed interstitial the player still gets the link with the free id.
        waitPlaying("101.m3u8?u=2001");

        // the channel player asks for the link at once
        Intent i = new Intent(chosen(false, 0)).setClass(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class);
        // The same steps for the channel player: create only, answer the ad failure, then bring it
        // up.
        ActivityController<LiveChannelPlayer> d = Robolectric.buildActivity(LiveChannelPlayer.class, i).create();
        ad = (InterstitialAd) field(d.get(), "interstitial");
        listener = (AdListener) field(ad, "adListener");
        ad.setAdListener(null);
        listener.onAdFailedToLoad(3);
        final ShadowVideoView v = shadowOf((VideoView) d.start().resume().visible().get().findViewById(R.id.liveVideoView));
        waitFor(() -> (STREAM + "101.m3u8?u=2001").equals(v.getVideoURIString()));
    }

    @Test
    public void channelPlayerTellsWhenTheLinkRequestFails() throws Exception {
        login("alice", "alice123", 2);
        // With the server stopped before the player is built, its link request fails.
        StubServer.stop();
        Intent i = new Intent(chosen(false, 0)).setClass(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class);
        final LiveChannelPlayer a = Robolectric.buildActivity(LiveChannelPlayer.class, i).setup().get();
        errorDialog("Error loading video").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click also dismisses the dialog that the player keeps in its alertDialog
        // field.
        assertFalse(((AlertDialog) field(a, "alertDialog")).isShowing());
        waitFor(() -> a.isFinishing());
    }

    @Test
    public void relatedChannelSwitchesAndRotationGoesFullscreen() throws Exception {
        login("alice", "alice123", 2);
        ActivityController<LiveTVPlayer> c = Robolectric.buildActivity(LiveTVPlayer.class, chosen(false, 0)).setup();
        final LiveTVPlayer a = c.get();
        waitPlaying("101.m3u8?u=1001");
        final GridView news = (GridView) a.findViewById(R.id.relatedGrid);
        // The test waits for both related items so that position 1 has a laid-out child to click.
        waitFor(() -> news.getChildCount() == 2);
        news.performItemClick(news.getChildAt(1), 1, 0);
        waitPlaying("102.m3u8?u=1001");
        assertEquals("Business Today", a.getSupportActionBar().getTitle());
        // Tapping the item that already plays shows a toast and is not expected to start a new
        // link.
        news.performItemClick(news.getChildAt(1), 1, 0);
        assertEquals("This channel is already playing", ShadowToast.getTextOfLatestToast());

        ViewGroup container = (ViewGroup) a.findViewById(R.id.videoSurfaceContainer);
        // The container's last child is the controller; the first child of that is a bar, and the
        // bar's last child is clicked to request landscape.
        ViewGroup bar = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Asking for landscape does not change the configuration by itself; the qualifier and
        // configurationChange() deliver it.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.gad_bottom).getVisibility());
        // In landscape the video container is expected to take the whole screen height.
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, container.getLayoutParams().height);
    }

    @Test
    public void channelPlayerPlaysAndItsGalleryShowsHidesAndSwitches() throws Exception {
        login("alice", "alice123", 2);
        Intent i = new Intent(chosen(false, 0)).setClass(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class);
        LiveChannelPlayer a = Robolectric.buildActivity(LiveChannelPlayer.class, i).setup().get();
        VideoView video = (VideoView) a.findViewById(R.id.liveVideoView);
        final ShadowVideoView v = shadowOf(video);
        waitFor(() -> (STREAM + "101.m3u8?u=1001").equals(v.getVideoURIString()));
        // The shadow does not prepare on its own, so calling the prepared listener with null
        // starts playback.
        v.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ListView gallery = (ListView) a.findViewById(R.id.live_channel_gallery_listview);
        // A touch on the video toggles the gallery: the first shows it and the second hides it as
        // GONE.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, gallery.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.GONE, gallery.getVisibility());
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The menu key toggles it as well, but hides it as INVISIBLE instead of GONE.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals(View.INVISIBLE, gallery.getVisibility());

        // Gallery position 1 switches the video to the 102 link with the same id.
        gallery.performItemClick(null, 1, 0);
        waitFor(() -> (STREAM + "102.m3u8?u=1001").equals(v.getVideoURIString()));
    }
}
